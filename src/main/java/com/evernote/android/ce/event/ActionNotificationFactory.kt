package com.evernote.android.ce.event

/** Shows action notifications in some form (a snackbar, a toast) over a screen. */
interface ActionNotificationFactory {

    /** Shows [request]; [onResponse] is told once, when the user took the action or it went away. */
    fun show(request: ActionNotificationRequest, onResponse: (ActionNotificationResponse) -> Unit)
}
