/*
 * Finishes marking the note's reminder complete. It stamps completionDate with the current time
 * and refreshes the reminder UI before looking at the result, then either logs and shows a failure
 * toast, or logs, shows a done toast and requests an ad space. Any exception in these steps turns
 * off the window focus progress and shows the failure toast.
 */
package com.evernote.ui.note

import android.widget.Toast
import com.evernote.Evernote
import com.evernote.util.AdUtils
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import java.util.Date

class ReminderCompleteCallback(private val fragment: SingleNoteFragment) : SingleNoteFragment.ReminderCallback() {
    override fun onResult(exception: Exception?) {
            try {
                val reminder = fragment.mReminder
                // Because this runs before the exception check, the UI shows the reminder as done
                // even when the operation failed.
                reminder!!.completionDate = Date()
                fragment.updateReminderUi()
                if (exception != null) {
                    // Failed
                    ToastUtils.showWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
                    SingleNoteFragment.LOGGER.error("reminder: could not be marked complete", exception)
                } else {
                    // Succeed
                    SingleNoteFragment.LOGGER.info("reminder complete", null)
                    ToastUtils.showWithGravity(R.string.reminder_done, Toast.LENGTH_LONG, 0)

                    val runCount = Evernote.svgCrashCount
                    AdUtils.requestAdSpace()

                }
            } catch (ex: Exception) {
                // A null mReminder also lands here, through the !! above.
                SingleNoteFragment.LOGGER.info("reminder complete error", ex)
                fragment.setWindowFocusProgress(false)
                ToastUtils.showWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
            }



    }
}
