/*
 * Shared helpers for the Robolectric tests: they store the server URL the app reads, start the app
 * at SplashActivity, build the activities it launches, run the Python recipe server, and find
 * views and dialogs by polling. Robolectric runs the main looper only when told, so waitFor is the
 * loop that lets posted work, fragment transactions and background network results land before a
 * check.
 */
package com.torvono.recipes.easycook

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.torvono.recipes.easycook.activity.MainActivity
import com.torvono.recipes.easycook.activity.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import utils.Prefs
import java.net.ServerSocket
import java.time.Duration

/**
 * Casts to the app's own class, so every helper that uses app needs this application class.
 */
val app get() = RuntimeEnvironment.getApplication() as MyAppication

/** Turns the main looper, 100 ms of its clock at a time, until check gives a value. */
fun <T : Any> waitFor(check: () -> T?): T {
    // 300 rounds of 100 ms give 30 seconds of looper time; the 10 ms real sleep lets work on other
    // threads, such as requests to the server process, go on between rounds.
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The check runs after each idle, so even a ready value costs one round; return leaves
        // waitFor itself because repeat is inline.
        check()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

/** A URL on this machine where nothing answers. */
fun closedUrl() = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/"

/**
 * Writes the URL into the app's stored settings under the app's URL key; tests call this before
 * startApp, and again before a retry to switch servers.
 */
fun pointAppAt(url: String) = Prefs.putString(app, Prefs.keyUrl(), url)

/** Creates the activity that from started last, as Android would. */
fun <A : Activity> next(from: Activity, activityClass: Class<A>): A =
    Robolectric.buildActivity(activityClass, waitFor { shadowOf(from).nextStartedActivity }).setup().get()

/** Starts the app at its launcher activity and goes on to MainActivity. */
fun startApp(): MainActivity = next(Robolectric.buildActivity(SplashActivity::class.java).setup().get(), MainActivity::class.java)

/** The recipe server stand-in on a free port of 127.0.0.1, with its own data or the given file. */
class RecipeServer(dataFile: String? = null) : AutoCloseable {
    // Binding port 0 makes the system pick a free port; the socket is closed at once so the Python
    // process can bind it.
    private val port = ServerSocket(0).use { it.localPort }
    // The script path is relative, so the tests must run from the project root; listOfNotNull
    // drops a null data file so the script then gets only its port.
    private val process = ProcessBuilder(listOfNotNull("python3", "stubs/server/recipe_server.py", "$port", dataFile))
        .redirectError(ProcessBuilder.Redirect.DISCARD).start()
    val url = "http://127.0.0.1:$port/"

    init {
        // Blocks until the script writes its first line to standard output, so the constructor
        // returns only after the server has started printing; standard error is discarded.
        process.inputStream.bufferedReader().readLine()
    }

    // Ends the Python process; the tests' use blocks call this even when an assertion fails.
    override fun close() = process.destroy()
}

/** The view under this one that shows exactly text. */
fun View.withText(text: String): View? = when {
    // Searches depth-first in child order without checking visibility, so a hidden view still
    // matches.
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
    else -> null
}

/** The question that the activity shows now. */
fun dialogOf(activity: AppCompatActivity) = waitFor {
    (activity.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment?)?.dialog as AlertDialog?
}
