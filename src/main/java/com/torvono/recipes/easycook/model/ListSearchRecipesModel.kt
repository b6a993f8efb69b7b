package com.torvono.recipes.easycook.model

/** One page of recipes, with the total number that the query matches. */
class ListSearchRecipesModel(var list: ArrayList<Recipes>? = null, var toTal: Int? = null)
