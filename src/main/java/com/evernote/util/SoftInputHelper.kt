package com.evernote.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches the soft keyboard of [activity]'s window: it counts as shown while the window's visible
 * frame leaves more than a quarter of the root view's height uncovered at the bottom.
 */
open class SoftInputHelper(activity: Activity) : KeyboardStateTracker {

    private val rootView: View = activity.window.decorView
    private val frame = Rect()
    private var onHidden: Runnable? = null

    /** The height the keyboard covers now, 0 while it is hidden. */
    protected var keyboardHeight = 0
        private set

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        rootView.getWindowVisibleDisplayFrame(frame)
        val covered = rootView.height - frame.bottom
        val height = if (covered > rootView.height / 4) covered else 0
        if (height != keyboardHeight) {
            keyboardHeight = height
            onKeyboardChanged(height)
            if (height == 0) {
                val listener = onHidden
                onHidden = null
                listener?.run()
            }
        }
    }

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun isShowing(): Boolean = keyboardHeight > 0

    override fun setOnHiddenListener(listener: Runnable?) {
        onHidden = listener
    }

    /** Told when the keyboard shows ([height] > 0) or hides (0). */
    protected open fun onKeyboardChanged(height: Int) {}

    /** Stops watching the window. */
    open fun release() {
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        onHidden = null
    }
}
