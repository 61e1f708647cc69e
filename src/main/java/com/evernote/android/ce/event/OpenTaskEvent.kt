package com.evernote.android.ce.event

/**
 * A task is opened.
 */
class OpenTaskEvent : CeEvent()
