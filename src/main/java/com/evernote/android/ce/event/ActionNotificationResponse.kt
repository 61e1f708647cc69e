package com.evernote.android.ce.event

/**
 * The answer of an action notification the editor asked for.
 */
class ActionNotificationResponse : CeEvent()
