package com.evernote.android.multishotcamera.util

import android.view.View
import java.util.Collections
import java.util.WeakHashMap

/**
 * Shows and hides views with a short fade, and tells whether such a fade is still running.
 */
object AnimatorCompat {

    private const val DURATION_MS = 200L

    private val running: MutableSet<View> = Collections.newSetFromMap(WeakHashMap())

    /** Fades [view] in (VISIBLE) or out (GONE / INVISIBLE, set once the fade ends). */
    @JvmStatic
    fun visibility(view: View?, visibility: Int) {
        if (view == null) {
            return
        }
        view.animate().cancel()
        running.add(view)
        if (visibility == View.VISIBLE) {
            if (view.visibility != View.VISIBLE) {
                view.alpha = 0f
                view.visibility = View.VISIBLE
            }
            view.animate().alpha(1f).setDuration(DURATION_MS).withEndAction { running.remove(view) }.start()
        } else {
            view.animate().alpha(0f).setDuration(DURATION_MS).withEndAction {
                running.remove(view)
                view.visibility = visibility
                view.alpha = 1f
            }.start()
        }
    }

    @JvmStatic
    fun isVisibilityAnimationRunning(view: View?): Boolean = view != null && running.contains(view)
}
