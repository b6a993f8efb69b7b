/*
 * Robolectric start-up test: the app is pointed at an address where nothing answers and then
 * started through splash into the main screen.
 */
package com.torvono.recipes.easycook

import android.widget.TextView
import com.torvono.recipes.easycook.fragment.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsThroughSplashIntoHomeWhenNothingAnswers() {
        assertSame(app, MyAppication.getInstance())
        assertEquals("placeholder-native-unit", app.nativeID())
        pointAppAt(closedUrl())

        val main = startApp()

        // Even with no server the three ingredient groups appear, each with children, and the
        // first is collapsed.
        assertEquals(listOf("Meat", "Vegetables", "Dairy"), app.ingredients.map { it.name })
        assertEquals(listOf("Chicken", "Beef", "Pork"), app.ingredients[0].listChild!!.map { it.name })
        assertTrue(app.ingredients.all { it.listChild!!.isNotEmpty() })
        assertFalse(app.ingredients[0].expand)
        // Home is the fragment shown, under the app's title.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.child_fragment_container) is HomeFragment)
        assertEquals("Easy Cook", main.findViewById<TextView>(R.id.toolbar_title).text.toString())
    }
}
