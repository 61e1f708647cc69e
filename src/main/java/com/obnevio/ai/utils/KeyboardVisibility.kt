package com.obnevio.ai.utils

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

object KeyboardVisibility {

/** Told whether the soft keyboard is now shown. */
interface Callback {
    fun onChange(isVisible: Boolean)
}

/**
 * Reports changes in the visible window height. The first layout only records a baseline. A drop
 * of more than 200 px reports true, and a rise of more than 200 px reports false. For example, a
 * baseline of 2000 and a current height of 1200 give a difference of 800, so true is reported and
 * 1200 becomes the new baseline. Smaller changes report nothing and leave the baseline as it was.
 */
fun observeKeyboardVisibility(activity: Activity, callback: Callback) {
    val rootView = activity.window.decorView
    val rect = Rect()
    var prevHeight = 0

    rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            rootView.getWindowVisibleDisplayFrame(rect)
            val currentHeight = rect.height()
            if (prevHeight == 0) {
                prevHeight = currentHeight
                return
            }

            val heightDiff = prevHeight - currentHeight
            if (heightDiff > 200) {
                // Keyboard is visible
                callback.onChange(true)
                prevHeight = currentHeight
            } else if (heightDiff < -200) {
                // Keyboard is hidden
                callback.onChange(false)
                prevHeight = currentHeight
            }
        }
    })
}
}
