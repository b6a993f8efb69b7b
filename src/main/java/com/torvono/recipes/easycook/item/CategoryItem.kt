/*
 * Drawer row for one category: bind writes the name, then rebuilds one TextView per entry, each
 * reporting its own index to the listener.
 */
package com.torvono.recipes.easycook.item

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.torvono.recipes.easycook.R
import com.torvono.recipes.easycook.activity.MainActivity
import com.torvono.recipes.easycook.model.ListCategory
import items.ItemAdapter

/**
 * A category of the drawer: its name, then its entries; a tap on entry i calls onItemClick(i).
 */
class CategoryItem(
    private val activity: MainActivity,
    private val category: ListCategory,
    private val listener: OnItemClickListener
) : ItemAdapter.Item() {

    interface OnItemClickListener {
        fun onItemClick(pos: Int)
    }

    override fun getLayout() = R.layout.item_category

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.tvCategoryName).text = category.name
        val entries = view.findViewById<LinearLayout>(R.id.llEntries)
        // Cleared first, so binding the same view again does not stack a second set of entries.
        entries.removeAllViews()
        category.list?.forEachIndexed { index, entry ->
            val entryView = TextView(activity)
            entryView.text = entry.contentTitle
            entryView.textSize = 15f
            entryView.setPadding(24, 16, 8, 16)
            // index is the position within this category's list, not across the whole drawer, so
            // the listener needs to know which category it belongs to.
            entryView.setOnClickListener { listener.onItemClick(index) }
            entries.addView(entryView)
        }
    }
}
