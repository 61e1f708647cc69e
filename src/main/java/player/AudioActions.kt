package player

import android.app.Activity
import app.dispatch.ActivityPlaybackActions
import com.evernote.util.ToastUtils
import tips.RealTimeSession

/**
 * Tells the user, by toasts on the given activity, how a transcription request of audio type [type] went
 * (see [RealTimeSession]); each call is one outcome the transcribe controllers report.
 */
open class AudioActions(private val type: Int) : ActivityPlaybackActions {

    private fun session(activity: Activity?) = activity?.let { RealTimeSession(it, type) }

    /** The allowance is used up; [path] is the server's text. */
    override fun startPlayback(activity: Activity?, path: String?) {
        session(activity)?.showResourceLimit(path)
    }

    /** [name] is a message to show (e.g. that only the owner may transcribe). */
    override fun renameFile(activity: Activity?, name: String?) {
        session(activity)?.showToast(name)
    }

    /** [progress] is a message to show (e.g. that the note must be synced first). */
    override fun seekTo(progress: String?) {
        if (!progress.isNullOrEmpty()) ToastUtils.showToast(progress)
    }

    // Reading chosen: the server's "already running" answer.
    override fun deleteFile(activity: Activity?) {
        session(activity)?.showRecordingInProgress()
    }

    override fun pausePlayback(activity: Activity?) {
        session(activity)?.showError()
    }

    /** Sent when the network can't be reached. */
    override fun stopPlayback(activity: Activity?) {
        session(activity)?.showNetworkUnavailable()
    }

    /** The item [s] can't be transcribed. */
    override fun shareFile(activity: Activity?, s: String?) {
        session(activity)?.showTranscribeFailed(s)
    }
}
