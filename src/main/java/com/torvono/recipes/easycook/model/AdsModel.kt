/*
 * Holds the settings response: one optional nested message of four nullable strings, each field
 * defaulting to null when absent.
 */
package com.torvono.recipes.easycook.model

/** The server's settings: a message that MainActivity shows before Home when msg is not empty. */
class AdsModel(var msg: Message? = null) {
    class Message(
        var msg: String? = null,
        var btnPos: String? = null,
        var btnNega: String? = null,
        var pkg: String? = null
    )
}
