package com.evernote.ui.helper

import android.app.Activity
import android.content.Intent

/**
 * Starts the intent from the activity when run; nothing when there is no intent. The broker posts it and
 * finishes at once, so it starts the intent from a finishing activity too.
 */
internal class StartIntentRunnable(private val activity: Activity, private val intent: Intent?) : Runnable {
    override fun run() {
        if (intent != null) {
            activity.startActivity(intent)
        }
    }
}
