/*
 * Binds a list that mixes recipe rows and ad rows, told apart by content rather than by a flag.
 * getItemViewType marks blank entries as ads, onCreateViewHolder picks the matching layout, and
 * onBindViewHolder either fills name and image or shows the headline of the native ad whose turn
 * it is.
 */
package com.torvono.recipes.easycook.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torvono.recipes.easycook.MyAppication
import com.torvono.recipes.easycook.R
import com.torvono.recipes.easycook.listener.OnItemClickListener
import com.torvono.recipes.easycook.model.Recipes

/**
 * Recipe rows (name and image); a blank Recipes is an ad row, showing the native ad of its turn.
 */
class RecipeAdapter(
    private val context: Context,
    private val recipes: ArrayList<Recipes>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * An entry counts as an ad only when both id and name are null or blank; one with an id but no
     * name is still a recipe row.
     */
    private fun isAd(recipe: Recipes) = recipe.id.isNullOrBlank() && recipe.name.isNullOrBlank()

    override fun getItemCount() = recipes.size

    override fun getItemViewType(position: Int) = if (isAd(recipes[position])) getAdType() else RECIPE_TYPE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == getAdType()) R.layout.item_ad else R.layout.item_recipe
        return Holder(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        if (getItemViewType(position) == getAdType()) {
            // The n-th ad row takes the n-th native ad: with rows [recipe, ad, recipe, ad],
            // position 3 sees one earlier ad and gets index 1.
            val adIndex = recipes.subList(0, position).count { isAd(it) }
            // With no application instance or fewer loaded ads than ad rows, ad is null and the
            // row falls back to the title_ad string.
            val ad = MyAppication.getInstance()?.nativeAds?.getOrNull(adIndex)
            view.findViewById<TextView>(R.id.tvAd).text = ad?.headline ?: context.getString(R.string.title_ad)
            return
        }
        val recipe = recipes[position]
        view.findViewById<TextView>(R.id.tvRecipeName).text = recipe.name
        Glide.with(context).load(recipe.image).into(view.findViewById<ImageView>(R.id.ivRecipe))
        // adapterPosition is read at tap time, so the listener gets the row's current position
        // rather than the one it was bound at.
        view.setOnClickListener { listener.onItemClick(holder.adapterPosition) }
    }

    companion object {
        private const val RECIPE_TYPE = 0

        fun getAdType() = 1
    }
}
