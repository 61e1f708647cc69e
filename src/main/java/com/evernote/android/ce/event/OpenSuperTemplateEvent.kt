package com.evernote.android.ce.event

/**
 * A super template is opened.
 */
class OpenSuperTemplateEvent : CeEvent()
