/*
 * Base overlay that owns a set of PlayerLayout control bars and shows and hides them together
 * using 300 ms fades and an auto-hide timer. It also pushes playback progress to the bars in a
 * self-rescheduling loop. setMediaPlayer wraps the PlaybackControls in a PlayerController, hands
 * it to every control as orientation listener, and registers this view with the OrientationSensor
 * created in initViews. setPlayState and setPlayerState notify each control first, then run the
 * handle methods that update the showing, locked and sensor state. Call
 * setOnPlayerControlEventListener before setMediaPlayer, because the wrapper captures the listener
 * when it is created.
 */
package com.evernote.player.controller

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import app.player.ControlBar
import app.player.OrientationSensor
import app.player.PlaybackControls
import app.player.PlayerController
import app.player.PlayerEventListener
import app.player.PlayerLayout

abstract class BaseVideoViewController : FrameLayout, ControlBar, OrientationSensor.OrientationListener {
    /**
     * Null until setMediaPlayer is called; controls added before then receive it as orientation
     * listener only at that point.
     */
    private var playerWrapper: PlayerController? = null
    /**
     * Starts true, so the first show() does nothing until a hide() or a play state sets it false.
     */
    private var showing = true
    private var locked = false
    /**
     * Auto-hide delay in milliseconds; setDismissTimeout ignores values of 0 or less.
     */
    private var dismissTimeout = 5000
    private var orientationListener: OrientationSensor? = null
    private var fadeInAnimation: Animation? = null
    private var fadeOutAnimation: Animation? = null
    /**
     * Prevents progressRunnable from being posted twice; cleared when the loop stops itself or is
     * stopped.
     */
    private var progressUpdating = false


    private var eventListener: PlayerEventListener? = null
    /**
     * Insertion-ordered map from each control to a flag. handlePlayState(0) drops every control
     * whose flag is true, and addControls stores false.
     */
    private val controlViews = LinkedHashMap<PlayerLayout, Boolean>()


    private val hideRunnable = Runnable { hide() }
    private val progressRunnable = object : Runnable {
        override fun run() {
            val position = syncProgress()
            val wrapper = getPlayerWrapper()
            if (wrapper != null && wrapper.isPlaying()) {
                val delay: Long = 1000
                // schedule the next update at the next whole second of playback, scaled by speed
                val remaining = (delay - position % delay).toFloat()
                // Example: position 2300 leaves 700 until the next whole second, so at speed 2.0
                // the next run is posted 350 ms later. A missing wrapper speed counts as 1.
                postDelayed(this, (remaining / (getPlayerWrapper()?.speed ?: 1f)).toLong())
            } else {
                // Once playback stops, the loop ends and clears the flag, so a later
                // startProgressUpdate can post it again.
                progressUpdating = false
            }
        }
    }

    constructor(context: Context) : this(context, null)

    /**
     * initViews runs during construction, so layoutId is read before any subclass constructor body
     * runs.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    abstract val layoutId: Int

    override val isLocked: Boolean
        get() = locked

    override fun setLocked(locked: Boolean) {
        // The lock reaches each control as fullscreen mode before the onLockChanged hook runs;
        // while locked, animateControls leaves the bars alone.
        this@BaseVideoViewController.locked = locked
        for (entry in controlViews.entries) {
            entry.key.setFullscreen(locked)
        }
        onLockChanged(locked)
    }

    /**
     * Add sub views
     *
     * @param controls specifies the controls
     */
    open fun addControls(vararg controls: PlayerLayout) {
        for (control in controls) {
            // add to view entries
            controlViews[control] = false

            // Controls added after setMediaPlayer get the wrapper here; earlier ones got it in
            // setMediaPlayer.
            val wrapper = playerWrapper
            if (wrapper != null) {
                control.setOrientationListener(wrapper)
            }

            val view = control.controlView
            if (view != null) {
                // Index 0 places each new control view beneath the children already present,
                // including the inflated layout.
                addView(view, 0, control.barLayoutParams)
            }
        }
    }

    override val isShowing: Boolean
        get() = showing

    /**
     * Start periodic progress updates
     */
    override fun startProgressUpdate() {
        if (progressUpdating) return

        // The first run is posted with no delay; after that it reschedules itself while playing.
        post(progressRunnable)
        progressUpdating = true
    }

    /**
     * Stop periodic progress updates
     */
    override fun stopProgressUpdate() {
        if (!progressUpdating) return

        removeCallbacks(progressRunnable)
        progressUpdating = false
    }

    override fun startHideTimer() {
        // Removing first keeps at most one pending hide, so each call restarts the full timeout.
        removeCallbacks(hideRunnable)
        postDelayed(hideRunnable, dismissTimeout.toLong())
    }

    /**
     * Cancel the pending hide of the bars
     */
    override fun cancelHideTimer() {
        removeCallbacks(hideRunnable)
    }

    /**
     * Show all control bars with default animation
     */
    override fun show() {
        // Acts only when hidden; showing the bars again also restarts the auto-hide timer.
        if (!showing) {
            animateControls(true, fadeInAnimation)
            removeCallbacks(hideRunnable)
            postDelayed(hideRunnable, dismissTimeout.toLong())
            showing = true
        }
    }

    /**
     * Hide all control bars with default animation
     */
    override fun hide() {
        if (showing) {
            // Cancels any pending auto-hide so it cannot fire after a manual hide.
            removeCallbacks(hideRunnable)
            animateControls(false, fadeOutAnimation)
            showing = false
        }
    }

    override fun onRotation(rotation: Int) {}

    /**
     * sync the progresses in control bars
     */
    private fun syncProgress(): Long {
        // With no player both values are 0, so every control is told 0 of 0.
        val position = playerWrapper?.position ?: 0L
        val duration = playerWrapper?.duration ?: 0L
        for (entry in controlViews.entries) {
            entry.key.setProgress(duration, position)
        }
        return position
    }

    protected open fun onControlsAnimated(visible: Boolean, animation: Animation?) {}

    protected open fun onLockChanged(locked: Boolean) {}

    @CallSuper
    protected open fun handlePlayState(state: Int) {
        // State -1 only marks the bars hidden. State 0 also unlocks and removes flagged controls,
        // and state 5 unlocks and hides. locked is set directly here, so setFullscreen and
        // onLockChanged are not called. Overrides must call super.
        when (state) {
            -1 -> showing = false
            0 -> {
                locked = false
                showing = false
                // An explicit iterator lets entries be removed during the loop without a
                // ConcurrentModificationException.
                val iterator = controlViews.iterator()
                while (iterator.hasNext()) {
                    val controlEntry = iterator.next()
                    if (controlEntry.value) {
                        iterator.remove()
                    }
                }
            }
            5 -> {
                locked = false
                showing = false
            }
            else -> {
            }
        }
    }

    private fun animateControls(visible: Boolean, animation: Animation?) {
        // While locked the bars are not animated, but the hook still runs and show and hide still
        // flip the showing flag.
        if (!locked) {
            for (entry in controlViews.entries) {
                entry.key.animateBars(visible, animation)
            }
        }
        onControlsAnimated(visible, animation)
    }

    open fun initViews() {
        // A layoutId of 0 skips inflation.
        if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, this, true)
        }
        val appContext = context.applicationContext
        // Built on the application context; it gets this view as listener in setMediaPlayer and is
        // enabled or disabled by player states 11 and 10.
        orientationListener = OrientationSensor(appContext)

        fadeInAnimation = AlphaAnimation(0f, 1f)
        fadeInAnimation?.duration = 300

        fadeOutAnimation = AlphaAnimation(1f, 0f)
        fadeOutAnimation?.duration = 300
    }

    protected fun getPlayerWrapper(): PlayerController? = playerWrapper

    fun setDismissTimeout(dismissTimeout: Int) {
        if (dismissTimeout > 0) {
            this.dismissTimeout = dismissTimeout
        }
    }

    open fun isMobileNetwork(): Boolean {
        // Codes: 0 is no active network, 1 is present but not connected, 2 is ethernet, 3 is
        // Wi-Fi, 4 is a listed mobile subtype and -1 is anything else. Only 4 returns true.
        var networkType = -1
        val connectivityManager =
            context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        if (activeNetworkInfo != null) {
            if (!activeNetworkInfo.isConnected) {
                networkType = 1
            } else if (activeNetworkInfo.type == ConnectivityManager.TYPE_ETHERNET) {
                networkType = 2
            } else if (activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI) {
                networkType = 3
            } else if (activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                // mobile network types: 2G, 3G, 4G, 5G
                val subType = activeNetworkInfo.subtype
                when (subType) {
                    TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_LTE -> networkType =
                        4
                    TelephonyManager.NETWORK_TYPE_NR -> networkType = 4
                    else ->
                        // TD-SCDMA => 17
                        // IWLAN => 18
                        // LTE_CA => 19
                        // else => default
                        networkType = -1
                }
            } else {
                networkType = -1
            }
        } else {
            networkType = 0
        }
        return networkType == 4
    }

    fun setMediaPlayer(playerControl: PlaybackControls) {
        // The wrapper captures the current eventListener, so a listener set later does not reach
        // it.
        val wrapper = PlayerController(this, playerControl, eventListener)
        this.playerWrapper = wrapper

        // assign OrientationListener
        for (entry in controlViews.entries) {
            entry.key.setOrientationListener(wrapper)
        }

        // receive orientation callbacks
        this.orientationListener?.setListener(this)
    }

    open fun setPlayerState(currentState: Int) {
        // Each control sees the new state before handlePlayerState updates the sensor.
        for ((key) in controlViews) {
            key.orientationChange(currentState)
        }
        handlePlayerState(currentState)
    }

    open fun setPlayState(currentState: Int) {
        // Controls react first, then handlePlayState updates the showing and locked flags.
        for ((key) in controlViews) {
            key.playStateChange(currentState)
        }
        handlePlayState(currentState)
    }

    open fun handlePlayerState(currentState: Int) {
        when (currentState) {
            // State 10 disables orientation sensing and 11 re-enables it; other values are
            // ignored.
            10 -> orientationListener?.disable()
            11 -> orientationListener?.enable()
            else -> {
            }
        }
    }

    fun setOnPlayerControlEventListener(listener: PlayerEventListener?) {
        this.eventListener = listener
    }
}
