package com.evernote.audio

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.obnevio.library.SimpleCallback

/**
 * The bar an [AudioPlayer] shows while it plays: the title of what plays. It is hidden until
 * playback starts; when playback ends by itself the bar hides and the UI callback is told.
 */
class AudioPlayerUI @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val titleView = TextView(context)
    private var showAnimation = true
    private var uiCallback: SimpleCallback? = null

    init {
        addView(titleView)
        visibility = GONE
    }

    /** Whether the bar fades in when playback starts. */
    fun setShowAnimation(show: Boolean) {
        showAnimation = show
    }

    fun setUiCallback(callback: SimpleCallback?) {
        uiCallback = callback
    }

    internal fun showPlaying(title: String?) {
        titleView.text = title
        visibility = VISIBLE
        if (showAnimation) {
            alpha = 0f
            animate().alpha(1f).start()
        }
    }

    internal fun hide() {
        visibility = GONE
    }

    internal fun onPlaybackComplete() {
        hide()
        uiCallback?.onComplete()
    }
}
