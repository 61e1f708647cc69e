/*
 * Implements PlaybackActions by forwarding each call to an ActivityPlaybackActions picked from the
 * type: RealTimeActions for the real-time audio service value, AudioActions otherwise. Calls that
 * take an activity get the one given at construction. Custom actions go to an AudioController
 * instead.
 */
package app.dispatch

import android.app.Activity
import transcribeconfig.ServiceType
import realtime.RealTimeActions
import player.AudioActions
import player.AudioController

class PlaybackActionDispatcher(private val activity: Activity?, type: Int) : PlaybackActions {
    private var audioController: AudioController? = null
    private var listener: ActivityPlaybackActions? = null
    override fun startPlayback(timeMillis: String) {
        listener?.startPlayback(activity, timeMillis)
    }

    override fun pausePlayback() {
        listener?.pausePlayback(activity)
    }

    override fun deleteFile() {
        listener?.deleteFile(activity)
    }

    override fun renameFile(name: String?) {
        listener?.renameFile(activity, name)
    }

    override fun shareFile(path: String?) {
        listener?.shareFile(activity, path)
    }

    override fun stopPlayback() {
        listener?.stopPlayback(activity)
    }

    override fun seekTo(progress: String?) {
        listener?.seekTo(progress)
    }

    /**
     * Only the second argument is used; it must exist and be a String, or the index or cast
     * throws.
     */
    override fun handleCustomAction(vararg args: Any?) {
        audioController?.perform(activity, args[1] as String)
    }

    /**
     * Property initializers and init run in declaration order, so these assignments replace the
     * nulls above.
     */
    init {
        audioController = AudioController()
        listener = if (type == ServiceType.AUDIO_REAL_TIME.value) {
            RealTimeActions(type)
        } else {
            AudioActions(type)
        }
    }
}
