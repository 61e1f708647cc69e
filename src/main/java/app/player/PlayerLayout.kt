package app.player

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation

/**
 * This is the view side of the player. Offsets, progress and bar animation are pushed in from
 * outside.
 */
interface PlayerLayout {
    fun setTopOffset(offset: Int)
    fun setBottomOffset(offset: Int)
    fun setProgress(position: Long, duration: Long)
    fun animateBars(show: Boolean, animation: Animation?)
    val controlView: View
    val barLayoutParams: ViewGroup.LayoutParams
    fun setFullscreen(mode: Boolean)
    fun setOrientationListener(controller: PlayerController)
    /** The player's play state and its screen state (10 normal, 11 full screen), as they change. */
    fun playStateChange(state: Int)
    fun orientationChange(state: Int)
}
