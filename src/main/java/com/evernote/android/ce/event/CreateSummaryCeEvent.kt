package com.evernote.android.ce.event

/**
 * The editor asks for a summary of the note.
 */
class CreateSummaryCeEvent : CeEvent()
