/*
 * Drives MainActivity under Robolectric through the home groups, the favourites list and its round
 * trip to FoodDetailActivity, the back stack, the exit question and a server-backed category. Each
 * test first writes the URL the app should call, then starts the app through SplashActivity and
 * turns the main looper with waitFor until the view or fragment it needs appears. The detail
 * activity is built by hand from the captured intent, so its result is delivered back with
 * receiveResult. The three extension helpers read the toolbar title, the up arrow and the drawer
 * lock, which together tell which screen is on top.
 */
package com.torvono.recipes.easycook

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.torvono.recipes.easycook.activity.FoodDetailActivity
import com.torvono.recipes.easycook.activity.MainActivity
import com.torvono.recipes.easycook.fragment.FavFragment
import com.torvono.recipes.easycook.fragment.HomeFragment
import com.torvono.recipes.easycook.model.Detail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainNavigationTest {
    private fun MainActivity.title() = findViewById<TextView>(R.id.toolbar_title).text.toString()

    /**
     * Infix and binds tighter than !=, so the up flag is masked out first and then compared with
     * zero; options of DISPLAY_HOME_AS_UP or DISPLAY_SHOW_TITLE give a non-zero mask and so true.
     */
    private fun MainActivity.upShown() = supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0

    /**
     * Only the start-side drawer is checked; the tests expect this true together with the up arrow
     * on a child screen and false on the home screen.
     */
    private fun MainActivity.drawerLocked() =
        findViewById<DrawerLayout>(R.id.drawer_layout).getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED

    @Test
    fun homeListsTheIngredientGroupsAndATapFoldsOrUnfoldsOne() {
        // Nothing answers at this URL, so the groups checked below must show without any server
        // reply.
        pointAppAt(closedUrl())
        val home = startApp().findViewById<View>(R.id.llGroups)
        // withText ignores visibility, so null here means the Chicken row is not in the view tree
        // at all: Meat starts folded while Vegetables starts unfolded.
        assertNull(home.withText("Chicken"))
        assertNotNull(home.withText("Tomato"))
        // A click on a group's title toggles it: Meat unfolds and adds its rows, and Vegetables
        // folds and drops Tomato.
        home.withText("Meat")!!.performClick()
        assertNotNull(home.withText("Chicken"))
        home.withText("Vegetables")!!.performClick()
        assertNull(home.withText("Tomato"))
    }

    @Test
    fun favouritesReloadAfterARemovalAndBackWalksTheStack() {
        pointAppAt(closedUrl())
        // The favourite is stored before start-up so the favourites list has one row to open.
        app.helper.insertDetail(Detail(id = 1, name = "Chicken Noodle Soup"))
        val main = startApp()
        main.findViewById<View>(R.id.btn_favourite).performClick()
        // The fragment arrives through a fragment transaction, so the looper has to turn before it
        // sits in the container.
        val favourites = waitFor { main.supportFragmentManager.findFragmentById(R.id.child_fragment_container) as? FavFragment }
        assertEquals("Favourites", main.title())
        assertTrue(main.upShown() && main.drawerLocked())
        // RecyclerView creates its rows only at layout, so the first holder is waited for rather
        // than read at once.
        val list = waitFor { favourites.view?.findViewById<RecyclerView>(R.id.rvRecipes)?.findViewHolderForAdapterPosition(0) }
        list.itemView.performClick()

        // Robolectric records the started intent instead of launching it; the detail activity is
        // then built from that intent.
        val opened = shadowOf(main).nextStartedActivityForResult
        val detail = Robolectric.buildActivity(FoodDetailActivity::class.java, opened.intent).setup().get()
        // Tapping save on a stored favourite asks first; the positive answer removes the bookmark.
        detail.findViewById<View>(R.id.rl_save_recipe).performClick()
        dialogOf(detail).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // An empty list is not null, so takeIf turns emptiness into the stop signal only once the
        // deletion has been stored.
        waitFor { app.helper.getBookmarks().takeIf { it.isEmpty() } }
        detail.onBackPressed()
        // The result code set by the detail's back press is handed to MainActivity by hand, since
        // separately built activities are not linked; the favourites must then reload and show
        // their empty text.
        shadowOf(main).receiveResult(opened.intent, shadowOf(detail).resultCode, null)
        assertTrue(favourites.requireView().findViewById<View>(R.id.tvEmpty).isShown)

        // Opens the screen at index 4 with the title About on top of Favourites, so the two back
        // presses below walk the stack down to home.
        main.showFragment(4, null, "About")
        waitFor { main.findViewById<View>(R.id.child_fragment_container).withText(
            main.getString(R.string.app_name) + "\n\n" + main.getString(R.string.about_text)) }
        main.onBackPressed()
        assertEquals("Favourites", main.title())
        main.onBackPressed()
        // Back on home the title is the app's own and both the up arrow and the drawer lock are
        // cleared.
        assertEquals("Easy Cook", main.title())
        assertFalse(main.upShown() || main.drawerLocked())

        // Back on the home screen does not finish at once but shows the exit question.
        main.onBackPressed()
        val exit = dialogOf(main)
        assertEquals(main.getString(R.string.message_exit_app), exit.findViewById<TextView>(android.R.id.message)!!.text.toString())
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The dialog's dismissal is posted, so the looper is idled before checking that the
        // activity is still running.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        dialogOf(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // takeIf maps false to null, so the wait keeps turning the looper until the positive
        // answer has led to finish.
        waitFor { main.isFinishing.takeIf { it } }
    }

    @Test
    fun aCategoryWithNoRecipesShowsTheServersMessage() {
        // Here a live recipe server answers, so the category list fills from its reply; use stops
        // the server process even when an assertion fails.
        RecipeServer().use { server ->
            pointAppAt(server.url)
            val main = startApp()
            waitFor { main.findViewById<View>(R.id.rvCategory).withText("Breads") }!!.performClick()
            assertEquals("Breads", main.title())
            // This message is the server's reply for an empty category, not a string resource.
            waitFor { main.findViewById<View>(R.id.child_fragment_container).withText("No recipes in this category yet") }
            main.showFragment(0, null, "Easy Cook")
            // singleOrNull is null while the old and new fragments both sit in the container, so
            // the wait lasts until the switch to HomeFragment has removed the category screen.
            waitFor { main.supportFragmentManager.fragments.filter { it.id == R.id.child_fragment_container }.singleOrNull() as? HomeFragment }
        }
    }
}
