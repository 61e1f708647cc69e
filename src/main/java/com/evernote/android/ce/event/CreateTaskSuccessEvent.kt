package com.evernote.android.ce.event

/**
 * A task was created.
 */
class CreateTaskSuccessEvent : CeEvent()
