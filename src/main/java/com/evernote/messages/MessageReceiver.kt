package com.evernote.messages

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evernote.client.tracker.Tracker

/**
 * Hears the actions on the app's notifications (NotificationUtil.attachDismissIntent): a dismiss
 * ("dismiss:" data) is tracked; a tap ("content" data) is tracked and opens the notification's
 * own content intent, carried in the CONTENT_TAP extra.
 */
class MessageReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val data = intent.data ?: return
        if (data.scheme == "dismiss") {
            Tracker.trackEvent("notification", "dismissed", data.schemeSpecificPart, null)
            return
        }
        Tracker.trackEvent("notification", "tapped", data.schemeSpecificPart, null)
        @Suppress("DEPRECATION")
        val contentTap = intent.getParcelableExtra<PendingIntent>("CONTENT_TAP")
        try {
            contentTap?.send()
        } catch (e: PendingIntent.CanceledException) {
            // the notification's screen is gone: nothing to open
        }
    }
}
