/*
 * Tests SearchActivity against a local recipe server: a keyword search, paging at the end of the
 * grid, the blank entries placed among the results, opening a recipe and the error texts. Before
 * each test the server runs and the app is opened through MainActivity's search menu item; after
 * it the server process is destroyed. A search is fired as the keyboard's search action would fire
 * it. Checks wait on the adapter's exact item count because results arrive asynchronously, and
 * entries whose id is null are the blank slots that blanks() lists by index.
 */
package com.torvono.recipes.easycook

import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvono.recipes.easycook.activity.FoodDetailActivity
import com.torvono.recipes.easycook.activity.SearchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private lateinit var server: RecipeServer
    private lateinit var search: SearchActivity
    /**
     * A getter, so each access finds the list in the current layout.
     */
    private val list get() = search.findViewById<RecyclerView>(R.id.recyclerView)

    @Before
    fun openSearch() {
        server = RecipeServer()
        pointAppAt(server.url)
        val main = startApp()
        shadowOf(main).clickMenuItem(R.id.action_search)
        search = next(main, SearchActivity::class.java)
    }

    @After
    fun stopServer() = server.close()

    private fun searchFor(keyword: String) {
        search.findViewById<EditText>(R.id.etKeyword).setText(keyword)
        // The IME search action on the field is what makes the activity run the search.
        search.findViewById<EditText>(R.id.etKeyword).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * Waits for an exact count, so a page that adds more or fewer items than expected times out
     * instead of passing.
     */
    private fun waitForItems(count: Int) = waitFor { list.adapter!!.itemCount.takeIf { it == count } }

    private fun blanks() = search.recipes.indices.filter { search.recipes[it].id == null }

    @Test
    fun searchFillsTheGridLoadsTheNextPageAtTheEndAndATapOpensTheRecipe() {
        searchFor("chicken")
        // This is asserted before any looper turn, so the loading view must be shown at once when
        // the search starts.
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.loadingDialog).visibility)
        waitForItems(21)
        // 21 items are 20 recipes plus one blank entry at index 8.
        assertEquals(listOf(8), blanks())
        assertEquals("Chicken Noodle Soup", search.recipes[0].name)
        val spans = (list.layoutManager as androidx.recyclerview.widget.GridLayoutManager).spanSizeLookup
        // A recipe takes one span and the blank at 8 takes two.
        assertEquals(listOf(1, 2), listOf(spans.getSpanSize(0), spans.getSpanSize(8)))

        // Scrolling to the last item makes the activity fetch the next page.
        list.scrollToPosition(20)
        waitForItems(27)
        // 27 items now: 25 recipes and a second blank at 21, so the new page added 5 recipes and 1
        // blank.
        assertEquals(listOf(8, 21), blanks())
        assertEquals(25, search.recipes.count { it.id != null })

        list.scrollToPosition(1)
        waitFor { list.findViewHolderForAdapterPosition(1) }.itemView.performClick()
        val opened = shadowOf(search).nextStartedActivityForResult
        // The recipe is opened for a result with the shared request code and its id as an extra.
        assertEquals(utils.Constants.getFoodDetailRequestCode(), opened.requestCode)
        assertEquals(search.recipes[1].id, opened.intent.getStringExtra(utils.Constants.getKeyFoodId()))
        val detail = Robolectric.buildActivity(FoodDetailActivity::class.java, opened.intent).setup().get()
        // lastLoadDataWithBaseURL stays null until the WebView gets its HTML, so waitFor keeps
        // turning; the page must contain the tapped recipe's name.
        assertTrue(waitFor { shadowOf(detail.findViewById<WebView>(R.id.wvDesc)).lastLoadDataWithBaseURL }.data.contains(search.recipes[1].name!!))
    }

    @Test
    fun aSlotGetsABlankEntryOnlyWhenEnoughNativeAdsAreLoaded() {
        // The app holds five loaded native ads at this point; clearing indices 1 to 4 leaves only
        // the first.
        assertEquals(5, app.nativeAds.size)
        app.nativeAds.subList(1, 5).clear()
        searchFor("chicken")
        waitForItems(21)
        list.scrollToPosition(20)
        // With one ad the page still adds its 5 recipes but no second blank: 26 = 25 recipes + 1
        // blank at 8.
        waitForItems(26)
        assertEquals(listOf(8), blanks())
    }

    @Test
    fun nothingFoundShowsTheServersMessageAndOtherErrorsTheGenericText() {
        searchFor("zzz")
        val empty = search.findViewById<TextView>(R.id.tvEmpty)
        // This text is the server's reply for a search with no hits.
        waitFor { empty.text.toString().takeIf { it == "No recipes found for \"zzz\"" } }
        assertTrue(empty.isShown)

        // A port where nothing listens gives no reply at all, so the retried search shows the
        // generic string resource instead.
        pointAppAt(closedUrl())
        search.findViewById<View>(R.id.btnRetry).performClick()
        waitFor { empty.text.toString().takeIf { it == search.getString(R.string.message_no_food_found) } }

        search.findViewById<View>(R.id.imvClearText).performClick()
        assertEquals("", search.findViewById<EditText>(R.id.etKeyword).text.toString())
        // Once the field is empty the clear icon becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, search.findViewById<View>(R.id.imvClearText).visibility)
        search.findViewById<View>(R.id.tvClose).performClick()
        assertTrue(search.isFinishing)
    }
}
