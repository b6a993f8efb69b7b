/*
 * Scroll listener that asks for the next page when the last row becomes visible and uses the item
 * count at the last request to avoid asking twice.
 */
package com.torvono.recipes.easycook.listener

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls onLoadMore() when the list's last item comes into view, once for each size the list grows
 * to, so that no page is asked for twice. A list that shrinks (a new search) starts over.
 */
open class EndlessScrollListener : RecyclerView.OnScrollListener() {
    private var loadedCount = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val count = recyclerView.adapter?.itemCount ?: 0
        if (count < loadedCount) loadedCount = 0
        // The cast holds for LinearLayoutManager and its subclass GridLayoutManager; any other
        // layout manager throws here.
        val lastVisible = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        // With 20 items and row 19 visible, loadedCount becomes 20 and onLoadMore runs once;
        // further scrolls at row 19 do nothing until the list grows past 20.
        if (count > loadedCount && lastVisible == count - 1) {
            loadedCount = count
            onLoadMore()
        }
    }

    open fun onLoadMore() {}
}
