package com.evernote.android.ce.event

/**
 * The editor asks for the menu of an attachment block.
 */
data class OpenAttachmentMenuEvent(
        val pos: Int = 0,
        val mime: String? = null,
        val hash: String? = null,
        val reference: String? = null,
        val filename: String? = null,
        val url: String? = null,
        val state: String? = null,
        val threadList: List<String>? = null,
        val canAddThread: Boolean? = null
) : CeEvent()
