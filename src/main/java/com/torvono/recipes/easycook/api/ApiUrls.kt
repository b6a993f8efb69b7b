/*
 * Builds endpoint URLs by appending a path and encoded query values to the stored base, which
 * therefore needs to end with a slash; with no base stored, each URL is only the bare path, such
 * as "settings".
 */
package com.torvono.recipes.easycook.api

import android.content.Context
import utils.Prefs
import java.net.URLEncoder

/**
 * The server's endpoints, under the stored URL setting (Prefs.keyUrl()), read on each call so that
 * a changed setting takes effect at once.
 */
class ApiUrls private constructor(private val context: Context) {

    private fun base() = Prefs.getString(context, Prefs.keyUrl()) ?: ""

    fun getSettingUrl() = base() + "settings"

    fun getCategoryUrl() = base() + "categories"

    /**
     * The keyword is form-encoded, so "fried rice" becomes "fried+rice".
     */
    fun search(keyword: String, limit: Int, offset: Int) =
        base() + "search?keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&limit=$limit&offset=$offset"

    fun getCategoryRecipes(categoryId: String?) = base() + "category?id=" + URLEncoder.encode(categoryId ?: "", "UTF-8")

    fun getFoodDetail(id: String?) = base() + "detail?id=" + URLEncoder.encode(id ?: "", "UTF-8")

    companion object {
        // Each call makes a new instance that keeps the application context, never an activity.
        @JvmStatic
        fun getInstance(context: Context) = ApiUrls(context.applicationContext)
    }
}
