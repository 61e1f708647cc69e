package tips

import android.app.Activity
import android.text.TextUtils
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R

/**
 * Tells the user, by toasts, how a real-time transcription of service type [serviceType] is going:
 * no network, a failed request, a note that can't be transcribed, a used-up allowance, a recording
 * already running. Toasts are shown on the main thread of [activity].
 */
class RealTimeSession(private val activity: Activity, val serviceType: Int) {

    fun showNetworkUnavailable() = show(R.string.network_is_unreachable)

    fun showError() = show(R.string.realtime_transcribe_error)

    /** The note [noteGuid] can't be transcribed (it is gone or not synced yet). */
    fun showTranscribeFailed(noteGuid: String?) = show(R.string.realtime_note_unavailable)

    /** The transcription allowance is used up; [message] is the server's text, if any. */
    fun showResourceLimit(message: String?) {
        if (TextUtils.isEmpty(message)) show(R.string.realtime_transcribe_limit) else showToast(message)
    }

    fun showRecordingInProgress() = show(R.string.realtime_recording_in_progress)

    fun showToast(message: CharSequence?) {
        if (!TextUtils.isEmpty(message)) activity.runOnUiThread { ToastUtils.showToast(message) }
    }

    private fun show(resId: Int) {
        activity.runOnUiThread { ToastUtils.showToast(resId) }
    }
}
