/*
 * A single progress bar, centred and hidden at creation, that the controller shows or hides
 * through onPlayStateChanged.
 */
package com.evernote.player.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A centred spinner shown while the player prepares (1) or buffers (6).
 */
class CenterPrepareView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    init {
        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        visibility = View.GONE
    }

    fun onPlayStateChanged(playState: Int) {
        // Any other code hides it; for example 3 (playing) or -1 (error) gives GONE.
        visibility = if (playState == 1 || playState == 6) View.VISIBLE else View.GONE
    }
}
