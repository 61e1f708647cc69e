package com.evernote.android.ce.event

/**
 * A smart table became active.
 */
data class SmartTableActiveEvent(
        val pos: Int = 0,
        val threads: List<String>? = null,
        val statisticState: String? = null
) : CeEvent()
