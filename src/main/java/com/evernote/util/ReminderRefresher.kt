package com.evernote.util

import android.content.Context
import android.content.Intent
import com.evernote.client.ReminderService

/**
 * Has the reminder service post the reminders that are due now, after reminders were changed.
 */
object ReminderRefresher {

    @JvmStatic
    fun refresh(context: Context) {
        ReminderService.start(Intent(context, ReminderService::class.java))
    }
}
