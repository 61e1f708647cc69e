package com.evernote.android.ce.event

/**
 * The editor asks for a time for a task.
 */
data class SelectTimeEvent(
        val hash: String? = null
) : CeEvent()
