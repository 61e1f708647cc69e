package com.evernote.android.ce.event

/**
 * Content was cut.
 */
class CutEvent : CeEvent()
