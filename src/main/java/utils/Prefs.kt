/*
 * Typed get and put wrappers over one private SharedPreferences file, plus the key names. Callers
 * pass a Context on each call, and the same file is opened by name every time.
 */
package utils

import android.content.Context

/**
 * The app's stored settings and counters, in one SharedPreferences file.
 */
object Prefs {
    private fun prefs(context: Context) = context.getSharedPreferences("easycook", Context.MODE_PRIVATE)

    /**
     * A missing key reads as 0, and getLong does the same; getString gives null instead.
     */
    fun getInt(context: Context, key: String) = prefs(context).getInt(key, 0)

    /**
     * apply updates memory at once and writes to disk in the background, so a following get
     * already sees the new value.
     */
    fun putInt(context: Context, key: String, value: Int) = prefs(context).edit().putInt(key, value).apply()

    fun getLong(context: Context, key: String) = prefs(context).getLong(key, 0)

    fun putLong(context: Context, key: String, value: Long) = prefs(context).edit().putLong(key, value).apply()

    fun getString(context: Context, key: String): String? = prefs(context).getString(key, null)

    fun putString(context: Context, key: String, value: String) = prefs(context).edit().putString(key, value).apply()

    fun keyLastShownTime() = "last_shown_time"

    fun keyShowRequests() = "show_requests"

    fun keyClickCount() = "click_count"

    fun keyLastClickTime() = "last_click_time"

    /**
     * Holds the base that ApiUrls appends its paths to.
     */
    fun keyUrl() = "url"

    fun keyInitialCount() = "initial_count"

    fun keySessionCount() = "session_count"
}
