/*
 * Bookmarks grid whose list is shared with the grid adapter and rebuilt from the bookmarks
 * database on every refresh(). The first refresh runs once the view exists, and each later one
 * redraws the grid and the empty message together.
 */
package com.torvono.recipes.easycook.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvono.recipes.easycook.BaseFragment
import com.torvono.recipes.easycook.MyAppication
import com.torvono.recipes.easycook.R
import com.torvono.recipes.easycook.model.Recipes

/**
 * The saved recipes. A tap opens one through the activity, for result, so that MainActivity calls
 * refresh() when it comes back.
 */
class FavFragment : BaseFragment() {
    private val recipes = ArrayList<Recipes>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflateRecipeGrid(inflater, container, recipes)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called here rather than in onCreateView because refresh() uses requireView().
        refresh()
    }

    fun refresh() {
        // Cleared before refilling, so repeated refreshes do not duplicate rows.
        recipes.clear()
        // Each saved Detail becomes a Recipes row; its Int id becomes a String and a null id stays
        // null. With no application instance the list stays empty.
        MyAppication.getInstance()?.helper?.getBookmarks()?.mapTo(recipes) { Recipes(it.id?.toString(), it.name, it.image) }
        requireView().findViewById<RecyclerView>(R.id.rvRecipes).adapter?.notifyDataSetChanged()
        val empty = requireView().findViewById<TextView>(R.id.tvEmpty)
        empty.text = getString(R.string.message_no_bookmark)
        // The empty message shows only when no bookmark was found.
        empty.visibility = if (recipes.isEmpty()) View.VISIBLE else View.GONE
    }
}
