package com.evernote.ui.note

import android.animation.ValueAnimator

/**
 * Applies each collapse frame's scale and relays out. When the value is exactly 0f, it removes the
 * pivot item through the listener, then restores scale 1f and mode 3.
 */
internal class PortraitCollapseListener(private val manager: RtePortraitLayoutManager) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        manager.scale = animation.animatedValue as Float
        manager.requestLayout()
        if (manager.scale == 0f) {
            manager.listener?.remove(manager.pivotIndex)
            manager.scale = 1f
            manager.mode = 3
            manager.requestLayout()
        }
    }
}
