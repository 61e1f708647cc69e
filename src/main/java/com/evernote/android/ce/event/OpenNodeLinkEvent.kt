package com.evernote.android.ce.event

/**
 * A link on a mind map node is opened: its address and the title shown for it.
 */
data class OpenNodeLinkEvent(
        val url: String? = null,
        val title: String? = null
) : CeEvent()
