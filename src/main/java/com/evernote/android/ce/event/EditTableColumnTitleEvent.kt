package com.evernote.android.ce.event

/**
 * The title of a smart table column is being edited.
 */
data class EditTableColumnTitleEvent(
        val pos: Int = 0,
        val column: Int = 0
) : CeEvent()
