package com.evernote.player.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * Shown once playback has completed (play state 5), hidden otherwise.
 */
class CompleteView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    init {
        visibility = View.GONE
    }

    fun onPlayStateChanged(playState: Int) {
        visibility = if (playState == 5) View.VISIBLE else View.GONE
    }
}
