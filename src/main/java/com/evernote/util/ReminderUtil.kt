package com.evernote.util

import com.evernote.Evernote

/**
 * Reminder events of the screens.
 */
object ReminderUtil {

    /** A reminder was added, moved or removed: the due reminders are posted anew. */
    @JvmStatic
    fun onRemindersChanged() {
        ReminderRefresher.refresh(Evernote.getAppContext())
    }
}
