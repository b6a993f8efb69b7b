/*
 * Debug logging under one fixed tag, so all of the app's messages can be filtered together.
 */
package utils

import android.util.Log

object Logger {
    fun log(message: String) {
        Log.d("EasyCook", message)
    }
}
