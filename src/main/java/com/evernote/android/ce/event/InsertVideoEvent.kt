package com.evernote.android.ce.event

/**
 * The editor asks to insert a video.
 */
class InsertVideoEvent : CeEvent()
