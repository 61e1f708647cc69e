package com.evernote.android.ce.event

/**
 * The answer of an action notification the editor asked for: the [id] of its request and whether
 * the user took the action (false: the notification went away without it).
 */
data class ActionNotificationResponse(
        val id: String? = null,
        val actionTaken: Boolean = false
) : CeEvent()
