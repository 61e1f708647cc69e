package com.evernote.android.ce.event

/**
 * An event of the LaTeX editor.
 */
open class LatexEvent : CeEvent()
