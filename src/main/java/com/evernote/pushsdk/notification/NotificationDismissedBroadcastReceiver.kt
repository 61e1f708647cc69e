/*
 * Records a "dismiss" analytics event from the intent extras when a notification-dismissal
 * broadcast arrives, using the shared push SDK component's recorder.
 */
package com.evernote.pushsdk.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evernote.pushsdk.PushSdkComponent
import o8.NotificationEvent

class NotificationDismissedBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val category: String? = intent.getStringExtra("category")
        val actionType: String? = intent.getStringExtra("action")
        // Falls back to 0 when the "label" extra is absent.
        val scheduled: Long = intent.getLongExtra("label", 0)

        // Null, empty or whitespace-only category or action means nothing is recorded.
        if (!category.isNullOrBlank() && !actionType.isNullOrBlank()) {
            PushSdkComponent.getInstance().analyticsRecorder.recordNotification(
                NotificationEvent(category, actionType, "dismiss", scheduled)
            )
        }
    }

}
