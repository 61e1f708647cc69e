/*
 * Pull-to-refresh layout that intercepts a touch move only when it is at least as vertical as
 * horizontal, so sideways swipes reach its children.
 */
package com.obnevio.eldaren.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.math.abs

/**
 * 仅在纵向滑动时拦截，避免左右滑动的事件被SwipeRefreshLayout拦截
 */
class SwipeRefreshLayoutCompat(context: Context, attrs: AttributeSet?): SwipeRefreshLayout(context, attrs) {

    private var downX = 0f
    private var downY = 0f

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        var isVerticalMove = false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                var deltaX = abs(downX - ev.x)
                var deltaY = abs(downY - ev.y)
                // Measured from the down point. A tie counts as vertical, for example dx 20 and dy
                // 20.
                isVerticalMove = deltaX <= deltaY
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                downX = 0f
                downY = 0f
            }
        }
        // super runs on every event so its own drag tracking stays current. On down, up and cancel
        // the result is always false.
        val intercept = super.onInterceptTouchEvent(ev)
        return isVerticalMove && intercept
    }
}
