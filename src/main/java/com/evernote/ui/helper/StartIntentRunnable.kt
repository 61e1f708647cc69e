package com.evernote.ui.helper

import android.app.Activity
import android.content.Intent

/** Starts the intent from the activity when run; nothing when there is no intent. */
internal class StartIntentRunnable(private val activity: Activity, private val intent: Intent?) : Runnable {
    override fun run() {
        if (intent != null && !activity.isFinishing) {
            activity.startActivity(intent)
        }
    }
}
