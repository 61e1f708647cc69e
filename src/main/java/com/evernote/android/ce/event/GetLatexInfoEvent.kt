package com.evernote.android.ce.event

/**
 * The LaTeX of a math block.
 */
data class GetLatexInfoEvent(
        val result: String = ""
) : LatexEvent()
