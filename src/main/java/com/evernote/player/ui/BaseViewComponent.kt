package com.evernote.player.ui

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import app.player.PlayerController
import app.player.PlayerLayout

/**
 * A view laid over the video as one of the controller's bars: the controller pushes play and
 * screen states, bar animation, the lock and progress in, and hands over the player it drives.
 */
abstract class BaseViewComponent(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), PlayerLayout {

    private var controller: ComponentControl? = null

    /** Null until the controller has a player. */
    fun getController(): ComponentControl? = controller

    abstract fun onPlayStateChanged(playState: Int)

    protected abstract fun onVisibilityChanged(isShow: Boolean, anim: Animation?)

    abstract fun onLockStateChanged(lock: Boolean)

    override fun setTopOffset(offset: Int) {
        setPadding(paddingLeft, offset, paddingRight, paddingBottom)
    }

    override fun setBottomOffset(offset: Int) {
        setPadding(paddingLeft, paddingTop, paddingRight, offset)
    }

    override fun animateBars(show: Boolean, animation: Animation?) {
        onVisibilityChanged(show, animation)
    }

    override val controlView: View
        get() = this

    override val barLayoutParams: ViewGroup.LayoutParams
        get() = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

    // The controller passes its lock as the full-screen mode.
    override fun setFullscreen(mode: Boolean) {
        onLockStateChanged(mode)
    }

    override fun setOrientationListener(controller: PlayerController) {
        this.controller = ComponentControl(controller)
    }

    override fun playStateChange(state: Int) {
        onPlayStateChanged(state)
    }

    // Screen states (10 normal, 11 full screen) go to View.onScreenStateChanged, which the
    // components override.
    override fun orientationChange(state: Int) {
        onScreenStateChanged(state)
    }
}

/** What a component may ask of the player its controller drives. */
class ComponentControl(private val player: PlayerController) {
    fun isShowing() = player.isShowing
    fun isPlaying() = player.isPlaying()
    fun startFadeOut() = player.startHideTimer()
    fun stopFadeOut() = player.cancelHideTimer()
    fun startProgress() = player.startProgressUpdate()
    fun stopProgress() = player.stopProgressUpdate()
    fun togglePlay() = player.togglePlayback()
    fun toggleFullScreen(activity: Activity) = player.toggleOrientation(activity)
    // By video size: only wider-than-tall video turns the activity.
    fun toggleFullScreenByVideoSize(activity: Activity) = player.syncOrientation(activity)
    fun getEventListener() = player.eventListener
    fun getBufferedPercentage() = player.bufferPercent
    fun getDuration() = player.duration
    fun seek(position: Long) = player.seek(position)
}
