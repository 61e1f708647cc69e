package com.evernote.android.ce.event

/**
 * The mind map switched between "mindmap" and outline mode.
 */
data class MindMapModeChangedEvent(
        val mode: String? = null
) : CeEvent()
