package com.evernote.pushsdk

import com.evernote.client.tracker.Tracker
import o8.NotificationEvent

/** The push SDK's entry point: holds the recorder that its notification analytics go through. */
class PushSdkComponent private constructor() {

    val analyticsRecorder = AnalyticsRecorder()

    /** Records push notification events through the app's tracker, the time as the event value. */
    class AnalyticsRecorder {
        fun recordNotification(event: NotificationEvent) {
            Tracker.trackEvent(event.category, event.action, event.label, event.time)
        }
    }

    companion object {
        private val sInstance by lazy { PushSdkComponent() }

        @JvmStatic
        fun getInstance(): PushSdkComponent = sInstance
    }
}
