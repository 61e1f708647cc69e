package com.evernote.ui

import android.content.Intent
import broadcast.Broadcaster
import com.evernote.client.SyncService
import com.evernote.ui.notebook.FlushReminderRunnable
import reminder.FilterMode

/**
 * Stores how reminders of linked notebook [notebookGuid] reach the user ([subscriptionType]) and marks the setting
 * dirty, so the next sync (requested here) sends it to the service. With [notify] the change is broadcast as
 * SUBSCRIPTIONS_UPDATED, listing the notebook under its new kind, which the note lists read back.
 */
class ReminderSubscriptionRunnable(
    private val fragment: NoteListFragment,
    private val subscriptionType: FilterMode,
    private val notebookGuid: String?,
    private val notify: Boolean
) : Runnable {

    override fun run() {
        if (notebookGuid == null) return
        try {
            FlushReminderRunnable.store(fragment.account.getDatabase().writableDatabase, listOf(notebookGuid), subscriptionType)
        } catch (e: Exception) {
            NoteListFragment.LOG7.errorWithThrowable("Storing the reminder subscription of $notebookGuid failed", e)
            return
        }
        SyncService.requestSync(SyncService.SyncOptions(), "reminder subscription changed")
        if (notify) {
            val extra = when (subscriptionType) {
                FilterMode.NONE -> "no_subscription_guids"
                FilterMode.NOTIFICATION -> "subscription_guids"
                FilterMode.EMAIL_AND_NOTIFICATION -> "email_subscription_guids"
            }
            val intent = Intent("com.obnevio.action.SUBSCRIPTIONS_UPDATED")
                .putStringArrayListExtra(extra, arrayListOf(notebookGuid))
            Broadcaster.send(fragment.context, intent)
        }
    }
}
