/*
 * Callback that a list hands to its adapter, receiving the tapped row's position.
 */
package com.torvono.recipes.easycook.listener

interface OnItemClickListener {
    fun onItemClick(position: Int)
}
