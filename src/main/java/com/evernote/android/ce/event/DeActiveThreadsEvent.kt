package com.evernote.android.ce.event

/**
 * Comment threads are no longer active.
 */
class DeActiveThreadsEvent : CeEvent()
