package com.evernote.ui.note

import android.widget.Toast
import com.evernote.client.tracker.Tracker
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import app.download.ResponseCallback

/**
 * Reports the result of restoring a note history snapshot. A failure logs and shows a long toast,
 * and a success logs and sends a tracking event with the note guid and user id.
 */
class HistoryRestoreCallback(val target: NoteHistoryTarget) : ResponseCallback() {
    /**
     * Both methods cast target to CeNoteFragmentHolder, so any other NoteHistoryTarget throws
     * ClassCastException. The status code and result text are ignored.
     */
    override fun onFailure(i: Int, result: String?) {
        (target as CeNoteFragmentHolder).apply {
            CeNoteFragment.LOGGER.info("###### saveHistoryNoteWithSnapShot onFailure", null)
            ToastUtils.makeToast(R.string.note_history_recover_failed, Toast.LENGTH_LONG).show()
        }
    }

    override fun onSuccess(i: Int, result: String?) {
        (target as CeNoteFragmentHolder).fragment.apply {
            CeNoteFragment.LOGGER.info("###### saveHistoryNoteWithSnapShot onSuccess", null)
            Tracker.trackEvent(
                "RTE",
                "restore_success",
                "",
                "note_id=${this.getNoteGuid()},user_id=${this.account.userId}"
            )
        }
    }
}
