package com.evernote.player.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.player.PlayerLayout
import com.evernote.player.controller.BaseVideoViewController

/**
 * Controller holding plain component views laid over the video; each one hears the play state.
 */
class SimpleVideoController(context: Context, attrs: AttributeSet?) : BaseVideoViewController(context, attrs) {
    override val layoutId: Int
        get() = 0

    override fun hideInstantly() {
        cancelHideTimer()
        hide()
    }

    override fun resetHideTimer() {
        startHideTimer()
    }

    fun addControlComponent(vararg components: View) {
        for (component in components) {
            // Bars that follow the player go through addControls, which also hands them the player.
            if (component is PlayerLayout) addControls(component) else addView(component)
        }
    }

    override fun setPlayState(currentState: Int) {
        super.setPlayState(currentState)
        for (i in 0 until childCount) {
            when (val child = getChildAt(i)) {
                is CompleteView -> child.onPlayStateChanged(currentState)
                is PlayErrorView -> child.onPlayStateChanged(currentState)
                is CenterPrepareView -> child.onPlayStateChanged(currentState)
            }
        }
    }
}
