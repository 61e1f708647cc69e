package com.evernote.android.ce.event

/**
 * The mind map toolbar is shown or hidden; relatedUrl is the link of the selected node.
 */
data class MindMapToolbarStatusEvent(
        val hidden: Boolean? = null,
        val relatedUrl: OpenNodeLinkEvent? = null
) : CeEvent()
