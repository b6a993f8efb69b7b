/*
 * Tests the settings message that MainActivity shows before its home screen, the drawer's category
 * entries, and the texts shown when loading categories fails. Each test runs a local recipe server
 * and points the app at it; the first uses a temporary copy of the server's data with a message
 * and a package filled in. shown() returns whatever fragment sits in the main container, which
 * tells which screen is up.
 */
package com.torvono.recipes.easycook

import android.content.DialogInterface
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.torvono.recipes.easycook.activity.MainActivity
import com.torvono.recipes.easycook.fragment.HomeFragment
import com.torvono.recipes.easycook.fragment.SearchFragment
import com.torvono.recipes.easycook.model.Detail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsAndDrawerTest {
    private fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.child_fragment_container)

    @Test
    fun settingsMessageAsksBeforeHomeAndItsButtonsAct() {
        val data = File.createTempFile("recipes", ".json")
        // The replacements match the data file's exact spacing; if the file writes these keys
        // differently nothing is replaced and the dialog wait times out.
        data.writeText(File("stubs/server/recipes.json").readText()
            .replace("\"msg\": \"\"", "\"msg\": \"A new version is out\"").replace("\"pkg\": \"\"", "\"pkg\": \"com.example.cook\""))
        RecipeServer(data.path).use { server ->
            pointAppAt(server.url)
            val main = startApp()
            val dialog = dialogOf(main)
            assertEquals("A new version is out", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            // While the question is open, no fragment is in the container yet.
            assertNull(main.shown())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            assertTrue(waitFor { main.shown() } is HomeFragment)

            // A second MainActivity built directly shows the same question, so the other button is
            // tested on a fresh activity.
            val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            dialogOf(second).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            // The negative button opens the store page for the package given in the data, and the
            // activity then finishes.
            assertEquals("market://details?id=com.example.cook", waitFor { shadowOf(second).nextStartedActivity }.data.toString())
            assertTrue(second.isFinishing)
        }
    }

    @Test
    fun drawerListsCategoriesAndAnEntryOpensItsRecipes() {
        RecipeServer().use { server ->
            pointAppAt(server.url)
            val main = startApp()
            val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
            // The favourite is added after start-up, and the drawer must show its count once it is
            // opened.
            app.helper.insertDetail(Detail(id = 1, name = "Chicken Noodle Soup"))
            drawer.openDrawer(GravityCompat.START, false)
            waitFor { drawer.withText("Favourites(1)") }
            // Drawer rows are matched by exact text, so the count and the category name must
            // appear exactly as written here.
            waitFor { drawer.withText("Main dishes") }!!.performClick()

            val recipes = waitFor { main.shown() as? SearchFragment }
            // The category id reaches the fragment as a String argument.
            assertEquals("3", recipes.requireArguments().getString(utils.Constants.getKeyCategoryId()))
            assertEquals("Main dishes", main.findViewById<TextView>(R.id.toolbar_title).text.toString())
            // The list fills asynchronously from the server, so the wait is for its exact expected
            // count of 17.
            waitFor { recipes.requireView().findViewById<RecyclerView>(R.id.rvRecipes).adapter!!.itemCount.takeIf { it == 17 } }
        }
    }

    @Test
    fun categoryErrorsShowTheServersMessageFor404AndTheGenericTextOtherwise() {
        RecipeServer().use { server ->
            pointAppAt(server.url + "missing/")
            val main = startApp()
            val error = main.findViewById<TextView>(R.id.tvNetworkError)
            waitFor { error.text.toString().takeIf { it == "Not found" } }

            // A port where nothing listens gives no HTTP reply at all, so the retry shows the
            // generic text instead.
            pointAppAt(closedUrl())
            main.findViewById<TextView>(R.id.btnRetry).performClick()
            waitFor { error.text.toString().takeIf { it == main.getString(R.string.message_no_food_found) } }
        }
    }
}
