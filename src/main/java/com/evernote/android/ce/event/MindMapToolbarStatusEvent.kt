package com.evernote.android.ce.event

/**
 * The mind map toolbar is shown or hidden.
 */
data class MindMapToolbarStatusEvent(
        val hidden: Boolean? = null,
        val relatedUrl: String? = null
) : CeEvent()
