package com.evernote.android.ce.event

/**
 * The editor asks to insert an attachment.
 */
data class InsertAttachmentEvent(
        val pos: Int = 0,
        val threads: List<String>? = null,
        val statisticState: String? = null
) : CeEvent()
