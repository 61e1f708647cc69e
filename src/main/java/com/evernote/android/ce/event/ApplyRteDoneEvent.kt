package com.evernote.android.ce.event

/**
 * The editor finished applying content.
 */
data class ApplyRteDoneEvent(
        val applyRteSuccess: Boolean = false
) : CeEvent()
