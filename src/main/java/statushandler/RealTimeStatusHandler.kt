package statushandler

import android.app.Activity
import tips.RealTimeSession

/** Reports the state of a real-time recording with transcription of service type [serviceType] to the user (see [RealTimeSession]). */
class RealTimeStatusHandler(activity: Activity, serviceType: Int) {

    private val session = RealTimeSession(activity, serviceType)

    fun onRecordingInProgress() = session.showRecordingInProgress()

    fun showMessage(message: CharSequence?) = session.showToast(message)

    fun onNetworkUnavailable() = session.showNetworkUnavailable()

    fun onTranscribeError() = session.showError()

    /** The note [noteId] can't be transcribed. */
    fun onNoteUnavailable(noteId: String?) = session.showTranscribeFailed(noteId)

    /** The transcription allowance is used up; [message] is the server's text, if any. */
    fun onTranscribeLimited(message: String?) = session.showResourceLimit(message)
}
