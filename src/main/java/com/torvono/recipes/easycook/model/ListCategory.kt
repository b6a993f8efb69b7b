/*
 * Drawer data: a named category holding a nullable list of entries, each an id with a display
 * title.
 */
package com.torvono.recipes.easycook.model

/** A category of the drawer and its entries, each opening its recipes. */
class ListCategory(var name: String? = null, var list: ArrayList<Entry>? = null) {
    class Entry(var id: String? = null, var contentTitle: String? = null)
}
