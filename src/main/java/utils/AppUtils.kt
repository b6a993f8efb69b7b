/*
 * Small helpers: a connectivity check and a decode that returns its input unchanged.
 */
package utils

import android.content.Context
import android.net.ConnectivityManager

object AppUtils {
    fun isOnline(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives null, which counts as offline.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** The hook for hidden strings: no decoder is written here, so the value passes unchanged. */
    fun decode(value: String) = value
}
