/*
 * Loads one category's recipes into the shared grid. onViewCreated fires the request with the
 * loading overlay on; success appends the parsed page to the list the adapter holds, and both
 * success and error end in showState, which hides the overlay and shows the empty text only while
 * the list is still empty.
 */
package com.torvono.recipes.easycook.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.torvono.recipes.easycook.BaseFragment
import com.torvono.recipes.easycook.R
import com.torvono.recipes.easycook.api.ApiUrls
import com.torvono.recipes.easycook.custom.LoadingDialog
import com.torvono.recipes.easycook.model.ListSearchRecipesModel
import com.torvono.recipes.easycook.model.Recipes
import utils.Constants

/**
 * The recipes of the category whose id is in the arguments, from the server. A tap opens one
 * through the activity, for result.
 */
class SearchFragment : BaseFragment() {
    private val recipes = ArrayList<Recipes>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflateRecipeGrid(inflater, container, recipes)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments or no id, categoryId is null and the URL carries an empty id.
        val categoryId = arguments?.getString(Constants.getKeyCategoryId())
        request(ApiUrls.getInstance(requireContext()).getCategoryRecipes(categoryId), true)
    }

    override fun onRequestStart(url: String) {
        requireView().findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.VISIBLE
    }

    override fun onRequestSuccess(url: String, data: String) {
        val model = Gson().fromJson(data, ListSearchRecipesModel::class.java)
        // Appends rather than replaces; a response with no list adds nothing and leaves the empty
        // text visible.
        model.list?.let { recipes.addAll(it) }
        requireView().findViewById<RecyclerView>(R.id.rvRecipes).adapter?.notifyDataSetChanged()
        // The text is always set but is shown only if the list is still empty.
        showState(getString(R.string.message_no_food_found))
    }

    /** A 404 shows the server's message; other errors show the generic text. */
    override fun onRequestError(url: String, errorMessage: String, code: Int) {
        showState(if (code == 404) errorMessage else getString(R.string.message_no_food_found))
    }

    private fun showState(emptyText: String) {
        // Hidden on success and on error alike.
        requireView().findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.GONE
        val empty = requireView().findViewById<TextView>(R.id.tvEmpty)
        empty.text = emptyText
        empty.visibility = if (recipes.isEmpty()) View.VISIBLE else View.GONE
    }
}
