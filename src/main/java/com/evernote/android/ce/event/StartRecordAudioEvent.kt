package com.evernote.android.ce.event

/**
 * The editor asks to record audio.
 */
class StartRecordAudioEvent : CeEvent()
