/*
 * Finishes adding a reminder to the fragment's note. On failure it shows a toast and logs. On
 * success it sets taskOrder to date, clears the due and completion dates, refreshes the reminder
 * UI and calls onReminderAdded.
 */
package com.evernote.ui.note

import android.widget.Toast
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import java.util.Date

class ReminderAddCallback(private val fragment: SingleNoteFragment, private val date:Date?): SingleNoteFragment.ReminderCallback() {
    override fun onResult(exception: Exception?) {
        if (exception != null) {
            ToastUtils.showWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
            SingleNoteFragment.LOGGER.error("reminder: could not be added", exception)
        } else {
            val reminder = fragment.mReminder!!
            // The date check runs only on the success path, so a null date together with an
            // exception just shows the failure toast.
            if (date == null) {
                throw IllegalArgumentException("Use remove(false) to remove a reminder")
            }
            reminder.taskOrder = date
            // After this only taskOrder is set, so the reminder is ordered but has no due date and
            // is not done.
            reminder.dueDate = null
            reminder.completionDate = null
            fragment.updateReminderUi()

            fragment.onReminderAdded()

            ToastUtils.showWithGravity(R.string.reminder_added, Toast.LENGTH_LONG, 0)
            SingleNoteFragment.LOGGER.info("reminder: added ", null)
        }


    }


}
