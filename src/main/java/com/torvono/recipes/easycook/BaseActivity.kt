/*
 * Networking and small UI helpers shared by activities. fetch performs one blocking
 * HttpURLConnection GET on a new thread and posts the outcome through a Handler bound to the main
 * looper. request wraps it, calling onRequestStart first when asked and later one of
 * onRequestSuccess or onRequestError, which subclasses override. Only status 200 counts as
 * success: a 204, a 404 or the 0 of a failed connection all go to onRequestError with whatever
 * body or message came back.
 */
package com.torvono.recipes.easycook

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.net.HttpURLConnection
import java.net.URL

/**
 * Runs one GET on a background thread and hands its status code and body to the main thread. With
 * no answer, the code is 0 and the body is the exception's message.
 */
internal fun fetch(url: String, deliver: (code: Int, body: String) -> Unit) {
    // Bound to the main looper, not the caller's thread, so deliver runs on the UI thread even
    // when fetch is called from a worker.
    val mainHandler = Handler(Looper.getMainLooper())
    Thread {
        val (code, body) = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                val code = connection.responseCode
                // At 400 and above the body comes from errorStream, which may be null; a missing
                // stream becomes an empty body.
                val stream = if (code < 400) connection.inputStream else connection.errorStream
                code to (stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: "")
            } finally {
                // Runs after reading or after a throw, so the connection is released either way.
                connection.disconnect()
            }
        } catch (e: Exception) {
            // Any failure before a status arrives, such as a refused connection or a malformed
            // URL, is reported as code 0.
            0 to (e.message ?: e.toString())
        }
        mainHandler.post { deliver(code, body) }
    }.start()
}

/**
 * The base of the app's screens: one GET request with callbacks on the main thread, clicks, and
 * small helpers.
 */
open class BaseActivity : AppCompatActivity(), View.OnClickListener {

    /** onRequestStart only when showLoading; then onRequestSuccess for HTTP 200, else onRequestError. */
    fun request(url: String, showLoading: Boolean) {
        if (showLoading) onRequestStart(url)
        fetch(url) { code, body ->
            if (code == 200) onRequestSuccess(url, body) else onRequestError(url, body, code)
        }
    }

    open fun onRequestStart(url: String) {}

    open fun onRequestSuccess(url: String, data: String) {}

    open fun onRequestError(url: String, errorMessage: String, code: Int) {}

    override fun onClick(v: View) {}

    /** Brings ads up to date with the click limit. */
    fun checkAdsState() {
        MyAppication.getInstance()?.refreshAdAllowed()
    }

    /** Called once a screen's views are set up. */
    fun afterInitViews() = checkAdsState()

    fun showToast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    fun openActivity(activityClass: Class<*>) = startActivity(Intent(this, activityClass))

    fun hideKeyboard() {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
    }
}
