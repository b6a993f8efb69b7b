package com.torvono.recipes.easycook.model

/** A recipe in a list; a blank one (no id, no name) holds the place of a native ad. */
class Recipes(var id: String? = null, var name: String? = null, var image: String? = null)
