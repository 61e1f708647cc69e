/*
 * Combines a ControlBar and PlaybackControls through Kotlin delegation, so the members of both are
 * called on the controller itself. It adds toggles for lock, playback, control visibility and
 * orientation. The orientation methods return early for a finishing activity.
 */
package app.player

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo

class PlayerController(
    private val controls: ControlBar,
    private val playback: PlaybackControls,
    val eventListener: PlayerEventListener?
) : PlaybackControls by playback, ControlBar by controls {

    /**
     * Flips the lock through the delegated ControlBar, reading its current state first.
     */
    fun toggleLock() {
        setLocked(!isLocked)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    fun toggleOrientation(activity: Activity) {
        if (activity.isFinishing) return

        // The requested orientation is set before the layout switch and moves to the mode opposite
        // the one isPortrait reports.
        if (!isPortrait) {
            activity.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            enterPortrait()
        } else {
            activity.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            enterLandscape()
        }
    }

    /**
     * Reapplies the layout that matches isPortrait, and pins the activity orientation to it only
     * for video wider than tall. videoSize needs at least two entries. For example, 1920x1080
     * while portrait requests SCREEN_ORIENTATION_PORTRAIT, while 720x1280 leaves the requested
     * orientation untouched.
     */
    fun syncOrientation(activity: Activity) {
        if (activity.isFinishing) return

        val videoSize = videoSize
        val width = videoSize[0]
        val height = videoSize[1]
        if (isPortrait) {
            enterPortrait()
            if (width > height) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        } else {
            enterLandscape()
            if (width > height) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
    }

    fun togglePlayback() {
        if (isPlaying()) {
            pause()
        } else {
            start()
        }
    }

    fun toggleControls() {
        if (isShowing) {
            hide()
        } else {
            show()
        }
    }
}
