package com.evernote.android.ce.event

/**
 * An event of the LaTeX editor.
 */
class LatexEvent : CeEvent()
