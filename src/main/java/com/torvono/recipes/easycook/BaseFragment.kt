/*
 * The fragment counterpart of BaseActivity's request flow, plus a shared recipe grid. request
 * starts the same background fetch but drops the answer once the fragment is no longer added, so
 * overriding handlers can call requireView() and getString() without meeting a detached fragment.
 * inflateRecipeGrid hands the caller's own list to the adapter by reference, so a subclass fills
 * or clears that list and then notifies the adapter.
 */
package com.torvono.recipes.easycook

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvono.recipes.easycook.activity.FoodDetailActivity
import com.torvono.recipes.easycook.adapter.RecipeAdapter
import com.torvono.recipes.easycook.listener.OnItemClickListener
import com.torvono.recipes.easycook.model.Recipes
import utils.Constants

/**
 * The base of the app's fragments: one GET request with callbacks on the main thread, delivered
 * while the fragment is still added.
 */
open class BaseFragment : Fragment(), View.OnClickListener {

    /** onRequestStart only when showLoading; then onRequestSuccess for HTTP 200, else onRequestError. */
    fun request(url: String, showLoading: Boolean) {
        if (showLoading) onRequestStart(url)
        // An answer that arrives after the fragment is detached is discarded without calling any
        // handler.
        fetch(url) { code, body ->
            if (!isAdded) return@fetch
            if (code == 200) onRequestSuccess(url, body) else onRequestError(url, body, code)
        }
    }

    open fun onRequestStart(url: String) {}

    open fun onRequestSuccess(url: String, data: String) {}

    open fun onRequestError(url: String, errorMessage: String, code: Int) {}

    override fun onClick(v: View) {}

    /**
     * The recipes view: a two-column grid of recipes. A tap opens one through the activity, for
     * result, so that MainActivity hears when it comes back.
     */
    fun inflateRecipeGrid(inflater: LayoutInflater, container: ViewGroup?, recipes: ArrayList<Recipes>): View {
        val view = inflater.inflate(R.layout.fragment_recipes, container, false)
        val list = view.findViewById<RecyclerView>(R.id.rvRecipes)
        list.layoutManager = GridLayoutManager(requireContext(), 2)
        list.adapter = RecipeAdapter(requireContext(), recipes, object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                val intent = Intent(requireActivity(), FoodDetailActivity::class.java)
                // position is the adapter position of a recipe row; ad rows get no click listener,
                // so they never reach here.
                intent.putExtra(Constants.getKeyFoodId(), recipes[position].id)
                // Started from the activity, not the fragment, so the result comes back to the
                // activity's onActivityResult with this request code.
                requireActivity().startActivityForResult(intent, Constants.getFoodDetailRequestCode())
            }
        })
        return view
    }
}
