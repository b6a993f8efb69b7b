/*
 * Robolectric tests of the interstitial and ad-click limits. They drive the shared app instance
 * and check the results through Prefs and through a listener that records each callback in order.
 */
package com.torvono.recipes.easycook

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import utils.Constants
import utils.Prefs
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val calls = ArrayList<String>()
    private val listener = object : MyAppication.AdCloseListener {
        override fun onAdClosed() {
            calls.add("closed")
        }

        override fun onAdShown() {
            calls.add("shown")
        }
    }

    /**
     * Makes count interstitial requests and returns the callbacks they produced, after clearing
     * earlier ones.
     */
    private fun requests(count: Int): List<String> {
        calls.clear()
        repeat(count) { app.showInterstitialAd(listener) }
        return calls
    }

    @Test
    fun anAdShowsAtTheThirdRequestOnceTheIntervalHasPassedAndBothStartOver() {
        assertFalse(app.isCouldWatchReward)
        app.initInterstitialAd(app)
        assertTrue(app.isCouldWatchReward)
        val start = Prefs.getLong(app, Prefs.keyLastShownTime())
        assertTrue(start > 0)
        // The interval has not passed since initialisation, so four requests only close.
        assertEquals(List(4) { "closed" }, requests(4))

        // Moves the last showing 150 000 ms back and zeroes the request counter, so the third of
        // the next three requests shows an ad.
        Prefs.putLong(app, Prefs.keyLastShownTime(), start - 150_000)
        Prefs.putInt(app, Prefs.keyShowRequests(), 0)
        // Three requests give four callbacks, with "shown" last.
        assertEquals(listOf("closed", "closed", "closed", "shown"), requests(3))
        assertEquals(0, Prefs.getInt(app, Prefs.keyShowRequests()))
        // Showing resets both the counter and the time, so the next three requests only close
        // again.
        assertTrue(Prefs.getLong(app, Prefs.keyLastShownTime()) >= start)
        assertEquals(List(3) { "closed" }, requests(3))
    }

    @Test
    fun threeAdClicksWithinTheIntervalTurnAdsOffAtStartUpUntilItHasPassed() {
        val now = Calendar.getInstance().timeInMillis
        // Three clicks at the present moment reach the limit before start-up.
        Prefs.putInt(app, Prefs.keyClickCount(), 3)
        Prefs.putLong(app, Prefs.keyLastClickTime(), now)
        app.onCreate()
        assertFalse(app.adAllowed)
        app.initInterstitialAd(app)
        assertEquals(listOf("closed"), requests(1))
        assertFalse(app.isCouldWatchReward)

        // One millisecond past the reset interval after the last click, refreshAdAllowed turns ads
        // back on and zeroes the count.
        Prefs.putLong(app, Prefs.keyLastClickTime(), now - Constants.getClickResetInterval() - 1)
        app.refreshAdAllowed()
        assertTrue(app.adAllowed)
        assertEquals(0, Prefs.getInt(app, Prefs.keyClickCount()))
    }
}
