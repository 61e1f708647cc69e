/*
 * Handles reminder notification actions and runs the scan for due reminders. onHandleWork reads
 * the account, note guid, linked notebook guid and pending-intent ids from the intent and takes
 * one branch: it cancels the notification, writes a date through updateNote (which also requests a
 * foreground sync), opens the note, or runs postDueReminders. postDueReminders stores its last-run
 * time in the package preferences and sets an RTC_WAKEUP alarm that broadcasts to
 * StartReminderServiceReceiver, which queues a new run through start. The ranThisProcess flag lets
 * a RUN_IF_FIRST_TIME intent scan at most once per process.
 */
package com.evernote.client

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evernote.Evernote
import com.evernote.PreferenceHelper
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.util.NotificationUtil
import com.evernote.util.ServiceLocator
import eldaren.nav.EldarenIntents
import logging.TaggedLogger
import java.util.Date

/**
 * Handles the reminder notifications: the actions the user takes on one (clear, done, delay by an
 * hour, show the note), and the run that posts the reminders that have come due and sets an alarm
 * for the next one. An intent without a user action is such a run.
 */
class ReminderService : EvernoteJobIntentService() {

    override fun onHandleWork(intent: Intent) {
        val account = ServiceLocator.accountManager().getAccountFromIntent(intent)
        val guid = intent.getStringExtra(EXTRA_NOTE_GUID)
        val linkedNotebookGuid = intent.getStringExtra(EXTRA_LINKED_NOTEBOOK_GUID)
        val extras = intent.getBundleExtra(EXTRA_PENDING_INTENT_IDS)
        // Branches are tested in order, so an intent with several flags takes only the first
        // match: cleared, then done, then delay, then show. Without a note guid, every user action
        // falls through to the scan.
        when {
            guid != null && intent.getBooleanExtra(USER_CLEARED, false) ->
                NotificationUtil.cancelReminderNotification(account, guid, linkedNotebookGuid, extras)
            guid != null && intent.getBooleanExtra(USER_DONE, false) -> {
                NotificationUtil.cancelReminderNotification(account, guid, linkedNotebookGuid, extras)
                // A non-zero task_complete_date keeps the note out of later scans, because their
                // query only selects rows whose completion date is null or 0.
                updateNote(account, guid, linkedNotebookGuid, "task_complete_date", System.currentTimeMillis())
            }
            guid != null && intent.getBooleanExtra(USER_DELAY_ONE_HOUR, false) -> {
                NotificationUtil.cancelReminderNotification(account, guid, linkedNotebookGuid, extras)
                // The new due date is one hour (3,600,000 ms) from now, which is after the stored
                // last-run time, so the scan that follows can choose it for the next alarm.
                updateNote(account, guid, linkedNotebookGuid, "task_due_date", System.currentTimeMillis() + HOUR_MILLIS)
                postDueReminders()
            }
            guid != null && intent.getBooleanExtra(USER_SHOW_NOTE, false) -> {
                NotificationUtil.cancelReminderNotification(account, guid, linkedNotebookGuid, extras)
                showNote(guid, linkedNotebookGuid)
            }
            // This scans only if no scan has run yet in this process, because postDueReminders
            // sets ranThisProcess at its start.
            intent.getBooleanExtra(RUN_IF_FIRST_TIME, false) -> if (!ranThisProcess) postDueReminders()
            else -> postDueReminders()
        }
    }

    /** Sets one date column of the note and marks the note dirty, so the next sync uploads it. */
    private fun updateNote(account: AbstractAccount, guid: String, linkedNotebookGuid: String?, column: String, time: Long) {
        val values = ContentValues()
        values.put(column, time)
        values.put("dirty", 1)
        // Any non-null linked notebook guid sends the update to linked_notes; the guid is not part
        // of the WHERE clause, so the row is matched by note guid alone.
        val table = if (linkedNotebookGuid == null) "notes" else "linked_notes"
        account.getDatabase().writableDatabase.update(table, values, "guid=?", arrayOf(guid))
        SyncService.requestSync(this, SyncService.SyncOptions(account, false, SyncService.SyncMode.FOREGROUND, false), "reminder $column")
    }

    private fun showNote(guid: String, linkedNotebookGuid: String?) {
        val intent = Intent("com.obnevio.action.VIEW_NOTE")
        intent.setClass(this, EldarenIntents.NoteRouter.getNoteActivity())
        intent.putExtra("note_guid", guid)
        intent.putExtra("linked_notebook_guid", linkedNotebookGuid)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Posts a notification for every open reminder of every account that came due since the last
     * run, then sets the alarm for the earliest reminder still ahead.
     */
    private fun postDueReminders() {
        ranThisProcess = true
        val prefs = PreferenceHelper.getPackagePreferences(this)
        val now = System.currentTimeMillis()
        // With no stored time, lastRun is now, so the first run posts nothing and only sets the
        // alarm for reminders still ahead.
        val lastRun = prefs.getLong(PREF_LAST_RUN, now)
        var next = Long.MAX_VALUE
        var failed = false
        for (account in ServiceLocator.accountManager().getAccounts()) {
            try {
                val db = account.getDatabase().readableDatabase
                for (linked in booleanArrayOf(false, true)) {
                    val sql = if (linked) {
                        "SELECT guid, task_due_date, linked_notebook_guid FROM linked_notes"
                    } else {
                        "SELECT guid, task_due_date, NULL FROM notes"
                    } + " WHERE task_due_date>? AND (task_complete_date IS NULL OR task_complete_date=0)"
                    // For example, with lastRun=1000 and now=5000, a reminder due at 900 is
                    // skipped, one due at 3000 is posted, and one due at 8000 becomes a candidate
                    // for next.
                    db.rawQuery(sql, arrayOf(lastRun.toString())).use { cursor ->
                        while (cursor.moveToNext()) {
                            val due = cursor.getLong(1)
                            if (due <= now) {
                                NotificationUtil.showReminderNotification(account, cursor.getString(0), cursor.getString(2),
                                    Date(due), true, false, false)
                            } else if (due < next) {
                                next = due
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                LOG.errorWithThrowable("postDueReminders - account $account", e)
                // The other accounts are still scanned, but the last-run time is not advanced, so
                // the next run looks at the same window again.
                failed = true
            }
        }
        if (!failed) {
            prefs.edit().putLong(PREF_LAST_RUN, now).apply()
        }
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every run, so
        // set replaces the earlier alarm and cancel removes it. The intent carries no extras, so
        // the alarm starts a plain scan.
        val alarm = PendingIntent.getBroadcast(this, 0, StartReminderServiceReceiver.createIntent(Intent()),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Long.MAX_VALUE is left only when no account has an open reminder due after now.
        if (next == Long.MAX_VALUE) {
            alarmManager.cancel(alarm)
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, next, alarm)
        }
    }

    /** Starts the service with the extras of the intent it receives; reminder notifications and alarms go through it. */
    class StartReminderServiceReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Only the extras are copied into a blank Intent. If the broadcast has no extras, the
            // empty intent makes the service run a plain scan.
            start(Intent().putExtras(intent.extras ?: Bundle()))
        }

        companion object {
            /** A broadcast to this receiver that carries [serviceIntent]'s extras. */
            @JvmStatic
            fun createIntent(serviceIntent: Intent): Intent =
                Intent(Evernote.getAppContext(), StartReminderServiceReceiver::class.java)
                    .putExtras(serviceIntent.extras ?: Bundle())
        }
    }

    companion object {
        private val LOG = TaggedLogger.forClass(ReminderService::class.java)

        private const val EXTRA_NOTE_GUID = "EXTRA_REMINDER_NOTE_GUID"
        private const val EXTRA_LINKED_NOTEBOOK_GUID = "EXTRA_REMINDER_NOTE_LINKEDNB_GUID"
        private const val EXTRA_PENDING_INTENT_IDS = "EXTRA_REMINDER_PENDING_INTENT_IDS"
        private const val USER_CLEARED = "REMINDER_USER_CLEARED_NOTIFICATION"
        private const val USER_DONE = "REMINDER_USER_CLICKED_DONE"
        private const val USER_DELAY_ONE_HOUR = "REMINDER_USER_DELAY_ONE_HOUR"
        private const val USER_SHOW_NOTE = "REMINDER_USER_SHOW_NOTE"
        private const val RUN_IF_FIRST_TIME = "REMINDER_RUN_IF_FIRST_TIME"
        private const val PREF_LAST_RUN = "reminder_service_last_run"
        private const val HOUR_MILLIS = 60 * 60 * 1000L

        /**
         * Volatile so the work thread and callers of start see the same value. It is cleared only
         * when a new process loads the class.
         */
        @Volatile
        private var ranThisProcess = false

        /** Queues [intent]'s work for the service. */
        @JvmStatic
        fun start(intent: Intent) {
            enqueueWork(ReminderService::class.java, intent)
        }
    }
}
