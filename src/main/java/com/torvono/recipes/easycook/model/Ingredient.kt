package com.torvono.recipes.easycook.model

/** An ingredient group (parent "0") or one of its ingredients (parent = the group's id). */
class Ingredient(
    var id: String? = null,
    var name: String? = null,
    var parent: String? = null,
    var listChild: ArrayList<Ingredient>? = null,
    var expand: Boolean = false
)
