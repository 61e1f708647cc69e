/*
 * Shows a player's bottom control bar and routes its button clicks and seek-bar drags to the
 * controller from getController(). The controller drives it back through onPlayStateChanged,
 * onScreenStateChanged, onVisibilityChanged, onLockStateChanged and periodic setProgress calls.
 * The tracking flag is shared by the seek-bar callbacks and setProgress, so a drag in progress is
 * not overwritten by playback updates.
 */
package com.evernote.player.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.obnevio.eldaren.R
import playerutil.PlayerUtils

class VodControlBarView : BaseViewComponent, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Visibility and lock changes show or hide only this container, leaving this view's own
     * visibility unchanged.
     */
    private var bottomContainer: LinearLayout? = null

    private var playButton: ImageView? = null


    private var seekBar: SeekBar? = null

    private var currentTimeView: TextView? = null

    private var totalTimeView: TextView? = null


    private var fullScreenButton: ImageView? = null

    /**
     * 视屏全屏方式，true按视频尺寸（默认），false按屏幕尺寸
     */
    private var fullScreenByVideoSize = true

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, setProgress returns
     * without touching the bar or labels.
     */
    private var tracking = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_vod_control_bar, this, true)
        totalTimeView = findViewById(R.id.total_time)
        currentTimeView = findViewById(R.id.curr_time)
        fullScreenButton = findViewById(R.id.fullscreen)
        fullScreenButton!!.setOnClickListener(this)
        bottomContainer = findViewById(R.id.bottom_container)
        seekBar = findViewById(R.id.seekBar)
        seekBar!!.setOnSeekBarChangeListener(this)
        playButton = findViewById(R.id.iv_play)
        playButton!!.setOnClickListener(this)
        // This button is not kept in a field; onClick forwards its click as an event to the
        // controller's event listener.
        val mIvOther = findViewById<ImageView>(R.id.iv_other)
        mIvOther.setOnClickListener(this)
        val controller = getController()
        //如果最外层容器的状态为显示，则进行初始化
        if (controller != null && controller.isShowing()) {
            setVisibility(View.VISIBLE)
            bottomContainer!!.setVisibility(View.VISIBLE)
            totalTimeView!!.setText("--:--")
            currentTimeView!!.setText("--:--")
        } else {
            setVisibility(View.GONE)
        }
    }

    /**
     * 设置视屏全屏方式
     * @param value true按视频尺寸（默认），false按屏幕尺寸
     */
    fun setFullScreenByVideoSize(value: Boolean) {
        fullScreenByVideoSize = value
    }

    override fun onPlayStateChanged(playState: Int) {
        // State 3 always selects the play button, and states 6 and 7 select it only when the
        // controller reports playing. Every other listed state deselects it, and unlisted states
        // change nothing.
        when (playState) {
            -1, 1, 2, 8 -> playButton!!.setSelected(false)
            0, 5 -> {
                // Clears both played and buffered progress so the bar starts empty.
                seekBar!!.setProgress(0)
                seekBar!!.setSecondaryProgress(0)
                playButton!!.setSelected(false)
            }
            3 -> {
                playButton!!.setSelected(true)
                // The container follows the controller's showing flag. The view itself is made
                // visible because the constructor leaves it GONE when the controller was not
                // showing. Fading then starts.
                val controller = getController()
                if (controller != null && controller.isShowing()) {
                    bottomContainer!!.setVisibility(View.VISIBLE)
                } else {
                    bottomContainer!!.setVisibility(View.GONE)
                }
                setVisibility(View.VISIBLE)
                getController()?.startFadeOut()
            }
            4 -> playButton!!.setSelected(false)
            6 -> {
                val controller = getController()
                playButton!!.setSelected(controller?.isPlaying() ?: false)
                // State 6 stops the fade so the bar stays up, while state 7 restarts it.
                getController()?.stopFadeOut()
            }
            7 -> {
                val controller = getController()
                playButton!!.setSelected(controller?.isPlaying() ?: false)
                getController()?.startFadeOut()
            }
        }
    }

    override fun onScreenStateChanged(screenState: Int) {
        // Only 10 and 11 change the fullscreen button; other values are ignored.
        when (screenState) {
            10 -> fullScreenButton!!.setSelected(false)
            11 -> fullScreenButton!!.setSelected(true)
        }
    }


    public override fun onVisibilityChanged(isShow: Boolean, anim: Animation?) {
        if (isShow) {
            bottomContainer!!.setVisibility(View.VISIBLE)
            if (anim != null) {
                bottomContainer!!.startAnimation(anim)
            }
        } else {
            bottomContainer!!.setVisibility(View.GONE)
            if (anim != null) {
                bottomContainer!!.startAnimation(anim)
            }
        }
    }

    override fun onLockStateChanged(lock: Boolean) {
        // Locking hides the container and unlocking shows it, both without animation.
        onVisibilityChanged(!lock, null)
    }

    override fun onClick(v: View) {
        val id = v.getId()
        if (id == R.id.fullscreen) {
            // Toggling needs an Activity; if none is found for this context, the click does
            // nothing.
            val activity = PlayerUtils.getActivity(getContext())
            if (activity != null) {
                if (fullScreenByVideoSize) {
                    val controller = getController()
                    controller?.toggleFullScreenByVideoSize(activity)
                } else {
                    val controller = getController()
                    controller?.toggleFullScreen(activity)
                }
            }
        } else if (id == R.id.iv_play) {
            val controller = getController()
            controller?.togglePlay()
        } else if (id == R.id.iv_other) {
            val controller = getController()
            val l = controller?.getEventListener()
            // Sends event code 1000 with no payload; with no controller or no listener, the click
            // is dropped.
            l?.onEvent(1000, null)
        }
    }

    public override fun setProgress(duration: Long, position: Long) {
        if (tracking) {
            return
        }
        // A duration of zero or less disables dragging, but the buffer and time labels still
        // update. With a max of 1000, position 30000 of duration 120000 gives 0.25 * 1000 = 250.
        if (duration > 0) {
            seekBar!!.setEnabled(true)
            val pos = (1.0 * position / duration * seekBar!!.getMax())
                .toInt()
            seekBar!!.setProgress(pos)
        } else {
            seekBar!!.setEnabled(false)
        }
        // With no controller, the buffered percentage counts as 0. Below 95 it is multiplied by
        // 10, so 50 gives 500.
        val percent = getController()?.getBufferedPercentage() ?: 0
        if (percent >= 95) { //缓冲到95%及以上时视为全部缓冲
            seekBar!!.setSecondaryProgress(seekBar!!.getMax())
        } else {
            seekBar!!.setSecondaryProgress(percent * 10)
        }
        totalTimeView!!.setText(PlayerUtils.formatTime(duration))
        currentTimeView!!.setText(PlayerUtils.formatTime(position))
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            // Multiplying before dividing in Long keeps precision: duration 120000, progress 250
            // and max 1000 give 30000. Only the label changes; the seek waits for release.
            val newPosition = (getController()?.getDuration() ?: 0L) * progress / this.seekBar!!.getMax()
            currentTimeView!!.setText(PlayerUtils.formatTime(newPosition))
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Stops auto-hide and periodic progress updates, so neither hides the bar nor moves the
        // thumb during the drag.
        tracking = true
        getController()?.stopFadeOut()
        getController()?.stopProgress()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        val newPosition = (getController()?.getDuration() ?: 0L) * seekBar.progress / this.seekBar!!.max
        // The seek is issued before tracking is cleared and progress updates restart, so updates
        // resume only after the new position is requested.
        getController()?.seek(newPosition)
        tracking = false
        getController()?.startFadeOut()
        getController()?.startProgress()
    }
}
