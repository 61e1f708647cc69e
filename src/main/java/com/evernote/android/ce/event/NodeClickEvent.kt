package com.evernote.android.ce.event

/**
 * A mind map node was tapped at x, y.
 */
data class NodeClickEvent(
        val x: Double? = null,
        val y: Double? = null,
        val width: Double? = null,
        val canCut: Boolean? = null
) : CeEvent()
