package com.evernote.android.ce.event

/**
 * The editor asks to create a template from the note.
 */
class CreateTemplateCeEvent : CeEvent()
