package com.evernote.android.ce.event

/**
 * Whether the LaTeX being typed parses.
 */
data class ParseLatexInfoEvent(
        val result: Boolean = false
) : LatexEvent()
