package com.evernote.android.ce.event

/**
 * The editor finished applying content; on failure it reports an error message and its local and
 * remote document states.
 */
data class ApplyRteDoneEvent(
        val applyRteSuccess: Boolean = false,
        val message: String? = null,
        val yDocLocal: String? = null,
        val yDocRemote: String? = null
) : CeEvent()
