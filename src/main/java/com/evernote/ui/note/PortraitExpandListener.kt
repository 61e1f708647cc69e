package com.evernote.ui.note

import android.animation.ValueAnimator

/**
 * Applies each expand frame's scale and relays out. When the value is exactly 1f, it notifies the
 * listener, sets mode 3 and lays out again.
 */
internal class PortraitExpandListener(private val manager: RtePortraitLayoutManager) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        manager.scale = animation.animatedValue as Float
        manager.requestLayout()
        if (manager.scale == 1f) {
            manager.listener?.onComplete()
            manager.mode = 3
            manager.requestLayout()
        }
    }
}
