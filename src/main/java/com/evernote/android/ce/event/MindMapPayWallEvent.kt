package com.evernote.android.ce.event

/**
 * A mind map feature needs a subscription.
 */
data class MindMapPayWallEvent(
        val type: String? = null
) : CeEvent()
