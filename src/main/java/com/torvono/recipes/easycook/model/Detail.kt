package com.torvono.recipes.easycook.model

/** A recipe's detail, as the server sends it and as the bookmarks database keeps it. */
class Detail(
    var id: Int? = null,
    var name: String? = null,
    var image: String? = null,
    var rate: String? = null,
    var time: String? = null,
    var des: String? = null,
    var ingredient: String? = null,
    var step: String? = null,
    var expert: String? = null,
    var nutrition: String? = null,
    var tags: String? = null,
    var nutritionItem: String? = null,
    var countTag: String? = null
)
