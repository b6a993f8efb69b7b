/*
 * Prints a plain-text snapshot of the running app's toolbar, main screen and drawer, reusing the
 * start-up and looper helpers the tests use.
 */
package com.torvono.recipes.easycook

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The host's part in starting the app (not a test; `mvn test` skips it): points the stored URL
 * setting at the server given as -Drecipe.url, starts the launcher activity, turns the main looper
 * until MainActivity shows and its drawer has its categories, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    /**
     * Collects text depth-first in child order; a view that is not VISIBLE hides its whole
     * subtree, and empty TextViews are skipped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun run() {
        // Without the property, the URL already held in the stored settings is kept.
        System.getProperty("recipe.url")?.let { pointAppAt(it) }
        val main = startApp()
        // A closed drawer is invisible; its own views are read.
        val drawer = main.findViewById<ViewGroup>(R.id.fragment_navigation_drawer)
        // A lambda, so each call reads the drawer afresh while its list fills.
        val drawerTexts = { (0 until drawer.childCount).flatMap { texts(drawer.getChildAt(it)) } }
        // Waits for more than three texts, so at least four; runCatching swallows the timeout so
        // the snapshot is printed even if the categories never arrive.
        runCatching { waitFor { drawerTexts().takeIf { it.size > 3 } } }
        println("== MainActivity ==")
        println("Toolbar: " + main.findViewById<TextView>(R.id.toolbar_title).text)
        println("Screen: " + texts(main.findViewById(R.id.child_fragment_container)).joinToString(" | "))
        println("Drawer: " + drawerTexts().joinToString(" | "))
    }
}
