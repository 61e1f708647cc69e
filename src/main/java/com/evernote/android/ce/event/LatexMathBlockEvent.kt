package com.evernote.android.ce.event

/**
 * A math block is edited.
 */
data class LatexMathBlockEvent(
        val latex: String = "",
        val code: String? = null
) : CeEvent()
