/*
 * Finishes removing the note's reminder. It clears dueDate and completionDate, and also taskOrder
 * unless keepTaskOrder is set, then refreshes the reminder UI before looking at the result.
 * Failure shows a generic toast and logs; success shows successMessageRes and requests an ad
 * space.
 */
package com.evernote.ui.note

import android.widget.Toast
import com.evernote.Evernote
import com.evernote.util.AdUtils
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R

class ReminderRemoveCallback(private val fragment: SingleNoteFragment,
                             private val keepTaskOrder: Boolean,
                             private val successMessageRes: Int) : SingleNoteFragment.ReminderCallback() {
    override fun onResult(exception: Exception?) {
            val reminder = fragment.mReminder

            // When keepTaskOrder is true the note keeps its task order while its due date and
            // completion are removed.
            if (!keepTaskOrder) {
                reminder!!.taskOrder = null
            }
            reminder!!.dueDate = null
            reminder.completionDate = null
            fragment.updateReminderUi()
            if (exception != null) {
                ToastUtils.showWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
                SingleNoteFragment.LOGGER.error("reminder: could not be removed", exception)
            } else {
                SingleNoteFragment.LOGGER.info("reminder removed", null)
                ToastUtils.showWithGravity(successMessageRes, Toast.LENGTH_LONG, 0)

                val runCount = Evernote.svgCrashCount
                AdUtils.requestAdSpace()
            }


    }
}
