/*
 * Shows each request as a long snackbar and reports exactly one response per snackbar when it is
 * dismissed, carrying whether its button was pressed.
 */
package com.evernote.android.ce.event

import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Shows action notifications as snackbars over [view]: the request's message with its action as
 * the button.
 */
class SnackbarActionNotificationFactory(private val view: View) : ActionNotificationFactory {

    override fun show(request: ActionNotificationRequest, onResponse: (ActionNotificationResponse) -> Unit) {
        // Shared by the action click and the dismiss callback; the click comes before the
        // dismissal, so the response sees it as true.
        var actionTaken = false
        Snackbar.make(view, request.message.orEmpty(), Snackbar.LENGTH_LONG)
                .setAction(request.action) { actionTaken = true }
                .addCallback(object : Snackbar.Callback() {
                    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                        onResponse(ActionNotificationResponse(request.id, actionTaken))
                    }
                })
                .show()
    }
}
