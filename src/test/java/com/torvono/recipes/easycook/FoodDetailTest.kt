/*
 * Robolectric tests of the recipe detail screen. They cover loading from a local RecipeServer or
 * from the bookmarks database, saving and removing with confirmation, the image address rules, the
 * error panel with retry, and the banner click limit. Helpers open the activity for a food id,
 * read the last HTML loaded into the WebView and the save label, and read the request counter from
 * Prefs.
 */
package com.torvono.recipes.easycook

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.torvono.recipes.easycook.activity.FoodDetailActivity
import com.torvono.recipes.easycook.model.Detail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import utils.Constants
import utils.Prefs

@RunWith(RobolectricTestRunner::class)
class FoodDetailTest {
    /**
     * The given intent is reused, so extras the caller already put on it are kept next to the food
     * id.
     */
    private fun open(id: String, intent: Intent = Intent()): FoodDetailActivity = Robolectric.buildActivity(
        FoodDetailActivity::class.java, intent.setClass(app, FoodDetailActivity::class.java).putExtra(Constants.getKeyFoodId(), id)
    ).setup().get()

    private fun FoodDetailActivity.page() = shadowOf(findViewById<WebView>(R.id.wvDesc)).lastLoadDataWithBaseURL?.data

    private fun FoodDetailActivity.label() = findViewById<TextView>(R.id.txtSaveRecipe).text.toString()

    private fun showRequests() = Prefs.getInt(app, Prefs.keyShowRequests())

    @Test
    fun aRecipeFromTheServerShowsItsPageAndIsSavedThenRemoved() {
        RecipeServer().use { server ->
            pointAppAt(server.url)
            val detail = open("3")
            val page = waitFor { detail.page() }
            listOf("<h1>Lemon Chicken Soup</h1>", "Time: 36 min", "src=\"${server.url}images/3.png\"", "Lemon Chicken Soup, a home recipe.",
                "<li>Lemon</li>", "Prepare the lemon.", "Season to taste.", "239 kcal").forEach { assertTrue(it, page.contains(it)) }
            // The page holds none of these raw names.
            assertFalse(Regex("ten_mon_an|cook_time|detail_").containsMatchIn(page))
            assertTrue(detail.findViewById<View>(R.id.rl_save_recipe).isEnabled)

            val links = shadowOf(detail.findViewById<WebView>(R.id.wvDesc)).webViewClient
            // Each link tap is consumed by the WebView client and counts as a request.
            repeat(3) { assertTrue(links.shouldOverrideUrlLoading(detail.findViewById(R.id.wvDesc), "http://link")) }
            // One request for opening the screen, plus three link taps.
            assertEquals(4, showRequests())

            detail.findViewById<View>(R.id.rl_save_recipe).performClick()
            assertEquals("Lemon Chicken Soup", app.helper.getDetail("3")!!.name)
            assertEquals("Remove recipe", detail.label())
            assertEquals("Recipe saved", ShadowToast.getTextOfLatestToast())

            detail.findViewById<View>(R.id.rl_save_recipe).performClick()
            // Cancelling the confirmation keeps the bookmark.
            dialogOf(detail).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            waitFor { detail.supportFragmentManager.findFragmentByTag("dialog").takeIf { it == null } ?: Unit }
            assertTrue(app.helper.isExist("3"))
            detail.findViewById<View>(R.id.rl_save_recipe).performClick()
            // Confirming removes the bookmark, and the label goes back to "Save recipe".
            dialogOf(detail).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor { detail.label().takeIf { it == "Save recipe" } }
            assertFalse(app.helper.isExist("3"))
        }
    }

    @Test
    fun aSavedRecipeOpensWithNoServerAndEachImageRuleHolds() {
        // A base where nothing is expected to answer, so each detail below can only come from the
        // database.
        pointAppAt("http://127.0.0.1:9/base/")
        // Image rules: an absolute http address is kept, a protocol-relative one gains https, and
        // a bare file name is joined to the stored base URL.
        mapOf("http://img/a.png" to "http://img/a.png", "//www.img/b.png" to "https://www.img/b.png",
            "c.png" to "http://127.0.0.1:9/base/c.png", "" to "").entries.forEachIndexed { i, (image, src) ->
            app.helper.insertDetail(Detail(id = 100 + i, name = "Saved", image = image))
            val detail = open("${100 + i}")
            assertTrue(detail.page()!!.contains("src=\"$src\""))
            // Each saved recipe opens already marked as saved.
            assertEquals("Remove recipe", detail.label())
        }
    }

    @Test
    fun aFailedRequestShowsTheErrorPanelAndRetryAsksAgain() {
        RecipeServer().use { server ->
            pointAppAt(server.url)
            // The counter starts at 2, but opening with the reset flag leaves it at 0.
            Prefs.putInt(app, Prefs.keyShowRequests(), 2)
            val detail = open("999", Intent().putExtra(Constants.getKeyResetClick(), true))
            assertEquals(0, showRequests())
            val error = detail.findViewById<View>(R.id.relError)
            waitFor { error.takeIf { it.isShown } }
            // The server does not know id 999, so the error panel shows its message and saving
            // stays disabled.
            assertEquals("Recipe not found", detail.findViewById<TextView>(R.id.textError).text.toString())
            assertFalse(detail.findViewById<View>(R.id.rl_save_recipe).isEnabled)
            // Retry hides the panel at once; the new failure then brings it back.
            detail.findViewById<View>(R.id.btnRetry).performClick()
            assertFalse(error.isShown)
            waitFor { error.takeIf { it.isShown } }

            detail.onBackPressed()
            // Going back sets the food detail request code as the result.
            assertEquals(Constants.getFoodDetailRequestCode(), shadowOf(detail).resultCode)
        }
    }

    @Test
    fun threeBannerClicksHideTheBannerAndTurnAdsOff() {
        app.helper.insertDetail(Detail(id = 7, name = "Saved"))
        val detail = open("7")
        val ads = detail.findViewById<android.view.ViewGroup>(R.id.adsView)
        assertEquals(View.VISIBLE, ads.visibility)
        // Two banner clicks leave the banner up; the third hides it and turns ads off app-wide, so
        // a newly opened detail screen has no banner.
        repeat(2) { ads.getChildAt(0).performClick() }
        assertEquals(View.VISIBLE, ads.visibility)
        ads.getChildAt(0).performClick()
        assertEquals(View.GONE, ads.visibility)
        assertFalse(app.adAllowed)
        assertEquals(View.GONE, open("7").findViewById<View>(R.id.adsView).visibility)
    }
}
