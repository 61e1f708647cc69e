package com.evernote.android.ce.event

/**
 * The note content was loaded.
 */
class ContentLoadedCeEvent : CeEvent()
