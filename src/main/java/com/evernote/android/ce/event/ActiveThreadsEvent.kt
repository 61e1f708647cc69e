package com.evernote.android.ce.event

/**
 * Comment threads became active at a position.
 */
data class ActiveThreadsEvent(
        val pos: Int = 0,
        val threads: List<String>? = null,
        val statisticState: String? = null
) : CeEvent()
