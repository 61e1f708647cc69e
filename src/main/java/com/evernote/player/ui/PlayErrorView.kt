package com.evernote.player.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * Shown while the player is in the error state (play state -1), hidden otherwise.
 */
class PlayErrorView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    init {
        visibility = View.GONE
    }

    fun onPlayStateChanged(playState: Int) {
        visibility = if (playState == -1) View.VISIBLE else View.GONE
    }
}
