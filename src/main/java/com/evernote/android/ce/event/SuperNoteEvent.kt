package com.evernote.android.ce.event

/**
 * A block event of the super note editor.
 */
data class SuperNoteEvent(
        val special: Boolean? = null,
        val threadList: List<String>? = null,
        val canAddThread: Boolean? = null
) : CeEvent()
