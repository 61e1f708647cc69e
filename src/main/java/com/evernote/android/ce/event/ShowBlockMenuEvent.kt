package com.evernote.android.ce.event

/**
 * The editor asks for the menu of a block.
 */
data class ShowBlockMenuEvent(
        val pos: Int = 0,
        val blockType: String? = null,
        val mime: String? = null,
        val threadList: List<String>? = null,
        val canAddThread: Boolean? = null
) : CeEvent()
