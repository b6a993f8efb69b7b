/*
 * Opens the recipe detail screen once the interstitial ad closes, taking the recipe id from the
 * search activity's list at the position tapped.
 */
package com.torvono.recipes.easycook.activity

import android.content.Intent
import com.torvono.recipes.easycook.MyAppication
import com.torvono.recipes.easycook.model.Recipes
import utils.Constants

class RecipeOpenCallback(private val activity: SearchActivity, private val position: Int): MyAppication.AdCloseListener {

    override fun onAdShown() {
    }

    override fun onAdClosed() {
        val intent = Intent(activity, FoodDetailActivity::class.java)
        // The position is an adapter position, which indexes recipes directly because ad
        // placeholders are stored in the same list.
        intent.putExtra(Constants.getKeyFoodId(), activity.recipes[position]?.id)
        activity.startActivityForResult(intent, Constants.getFoodDetailRequestCode())
    }
}
