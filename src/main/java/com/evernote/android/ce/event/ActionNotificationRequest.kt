package com.evernote.android.ce.event

/**
 * The editor asks to show a short notification ([message]) with one action button ([action]);
 * [id] names the request in its [ActionNotificationResponse].
 */
data class ActionNotificationRequest(
        val id: String? = null,
        val message: String? = null,
        val action: String? = null
) : CeEvent()
