/*
 * Loads the bundled ingredient list into a two-level tree of groups and their children, then waits
 * on a server settings request before moving on to MainActivity. onCreate parses the asset, stores
 * the groups and the non-group ingredients on the application singleton, resets preference
 * counters, starts the request and copies optional intent extras. Both request callbacks end in
 * scheduleNavigation; only success also stores a parsed AdsModel. The shared handler holds the
 * pending launch, and onDestroy drops it so a destroyed splash cannot start MainActivity.
 */
package com.torvono.recipes.easycook.activity

import android.content.Intent
import android.content.res.AssetManager
import android.os.Bundle
import android.os.Handler
import com.torvono.recipes.easycook.BaseActivity
import com.torvono.recipes.easycook.MyAppication
import com.torvono.recipes.easycook.R
import com.torvono.recipes.easycook.model.Ingredient
import com.torvono.recipes.easycook.api.ApiUrls
import com.torvono.recipes.easycook.model.AdsModel
import utils.Prefs
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.nio.charset.Charset

class SplashActivity : BaseActivity() {

    /**
     * A TypeToken subclass keeps the generic element type at runtime, so Gson builds Ingredient
     * objects instead of generic maps.
     */
    class IngredientListType : TypeToken<ArrayList<Ingredient>>()

    override fun onRequestSuccess(url: String, data: String) {
        super.onRequestSuccess(url, data)
        /**
         * Stored before navigation is scheduled, so it is in place well before MainActivity
         * starts.
         */
        MyAppication.getInstance()?.adsModel = Gson().fromJson(data, AdsModel::class.java)
        scheduleNavigation()
    }

    /**
     * Shared by scheduleNavigation, which posts to it, and onDestroy, which clears it.
     */
    private val handler = Handler()

    /**
     * Handler() binds to the looper of the thread that creates the activity. MainActivity starts
     * 1400 ms later, unless the splash is destroyed first.
     */
    fun scheduleNavigation() {
        handler.postDelayed({
            launchMainActivity(this)
        }, 1400)
    }

    override fun onDestroy() {
        // A null token removes every pending callback and message on this handler, including the
        // delayed launch.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onRequestError(url: String, errorMessage: String, code: Int) {
        super.onRequestError(url, errorMessage, code)
        // A failed request still moves on; adsModel then keeps whatever value it already had.
        scheduleNavigation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Reads "jsonfile/food_thanhphan_full.json" through the readAssetText extension below.
        val ingredientsJson = assets?.readAssetText(
            "jsonfile",
            "food_thanhphan_full.json"
        )
        val ingType = IngredientListType().type
        val ingredients = Gson().fromJson<ArrayList<Ingredient>>(ingredientsJson, ingType)
        // Top-level groups have parent "0"; every other ingredient belongs to one of them
        val categoryList =
            ingredients?.filterTo(ArrayList()) { it.parent.equals("0") }
        val subgroupList =
            ingredients?.filterTo(ArrayList()) { !it.parent.equals("0") }
        // Each group scans the whole list for its children, so 10 groups over 500 ingredients make
        // 5000 comparisons; only the first group (index 0) gets expand = false.
        categoryList?.forEachIndexed { index, ingredient ->
            ingredient.listChild =
                ingredients?.filterTo(ArrayList()) { it.parent.equals(ingredient.id) }
            ingredient.expand = index != 0
        }
        categoryList?.let {
            // addAll appends, so groups add up if this runs again in the same application
            // instance.
            MyAppication.getInstance()?.ingredients?.addAll(it)
        }
        MyAppication.getInstance()?.selectedIngredients = subgroupList as ArrayList<Ingredient>
        // Sets the initial count to 2 only when it reads as 0; a nonzero value is kept, while the
        // session count is reset on every creation.
        if (Prefs.getInt(
                this,
                Prefs.keyInitialCount()
            ) == 0
        ) Prefs.putInt(
            this,
            Prefs.keyInitialCount(),
            2
        )
        Prefs.putInt(this, Prefs.keySessionCount(), 0)
        startLoading()
        // The extras are copied only when "tudong" is present; a missing "timeTuDong" reads as 0.
        if (intent?.extras?.get("tudong") != null) {
            MyAppication.getInstance()?.adsShowing =
                intent?.extras?.getBoolean("tudong")!!
            MyAppication.getInstance()?.clickLimit =
                intent?.extras?.getInt("timeTuDong")!!
        }
    }

    /** Asks the server for its settings; the answer or the error moves on to MainActivity. */
    private fun startLoading() {
        request(ApiUrls.getInstance(this).getSettingUrl(), false)
    }

    private fun launchMainActivity(activity: SplashActivity) {
        activity.startActivity(
            Intent(
                activity,
                MainActivity::class.java
            )
        )
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return to it.
        activity.finish()
    }

    fun AssetManager.readAssetText(
        subdirectory: String,
        filename: String
    ): String {
        val fullPath = "$subdirectory/$filename"
        // use closes the stream even if reading throws; bytes are decoded with the platform
        // default charset.
        return open(fullPath).use {
            it.readBytes()
                .toString(Charset.defaultCharset())
        }
    }
}
