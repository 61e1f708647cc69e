/*
 * Finishes setting a due date on the note's reminder. It first sets taskOrder and dueDate to date,
 * clears completionDate and refreshes the reminder UI, whatever the result. On failure it shows a
 * toast and logs. On success it logs, updates the reminder notification unless
 * suppressNotification is set, and requests an ad space.
 */
package com.evernote.ui.note

import android.widget.Toast
import com.evernote.Evernote
import com.evernote.util.AdUtils
import com.evernote.util.NotificationUtil
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import java.util.Date

class ReminderDueDateCallback(private val fragment: SingleNoteFragment,
                              private val date:Date?,
                              private val suppressNotification:Boolean):SingleNoteFragment.ReminderCallback() {
    override fun onResult(exception: Exception?) {


            val reminder = fragment.mReminder!!
            // Unlike ReminderAddCallback, this check runs before the result is looked at, so a
            // null date throws even when the operation failed.
            if (date == null) {
                throw IllegalArgumentException("Use remove(false) to remove a reminder")
            }
            reminder.taskOrder = date
            reminder.dueDate = date
            reminder.completionDate = null
            fragment.updateReminderUi()

            val runCount = Evernote.svgCrashCount

            if (exception != null) {
                // Failed
                ToastUtils.showWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
                SingleNoteFragment.LOGGER.error("reminder: could not be added", exception)
            } else {
                SingleNoteFragment.LOGGER.info("reminder: added = " + suppressNotification + " " + date, null)
                // When suppressNotification is true, only the notification update is skipped; the
                // ad space is still requested.
                if (!suppressNotification){
                    NotificationUtil.updateReminderNotification(fragment.account, fragment.getNoteGuid(),fragment.mNotebookGuid,date)
                }
                AdUtils.requestAdSpace()
            }



    }
}
