package com.evernote.android.ce.event

/**
 * The editor asks for the menu of a bookmark block.
 */
data class BookmarkEvent(
        val pos: Int = 0,
        val url: String? = null,
        val threadList: List<String>? = null,
        val canAddThread: Boolean? = null
) : CeEvent()
