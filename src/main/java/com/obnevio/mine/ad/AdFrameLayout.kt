package com.obnevio.mine.ad

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Holds the ad carousel. While the user touches it, the listener is told the carousel is "hidden"
 * from auto-scrolling (true), and when the touch ends that it may scroll again (false).
 */
class AdFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    interface VisibilityListener {
        fun onVisibilityChanged(hidden: Boolean)
    }

    private var touchListener: VisibilityListener? = null

    /** True from the touch down until the touch ends. */
    var isUserTouching = false
        private set

    fun setOnUserTouchListener(listener: VisibilityListener) {
        touchListener = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                isUserTouching = true
                touchListener?.onVisibilityChanged(true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isUserTouching = false
                touchListener?.onVisibilityChanged(false)
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
