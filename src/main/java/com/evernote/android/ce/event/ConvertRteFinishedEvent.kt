package com.evernote.android.ce.event

/**
 * Converting the note to the rich text editor finished with a result code.
 */
data class ConvertRteFinishedEvent(
        val code: Int? = null
) : CeEvent()
