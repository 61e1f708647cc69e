/*
 * Records the raw screen coordinates of every dispatched touch so that, when a nested scroll
 * starts, it can test whether the touch lay inside the controller view found at inflation. A touch
 * outside that view turns on nested scrolling for the bottom sheet scroller list and claims the
 * scroll. A touch inside, or no controller at all, is left to CoordinatorLayout's own decision.
 */
package com.obnevio.supernote.note.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import com.obnevio.eldaren.R

/**
 * Hands nested scrolls that start outside the behavior controller view to the bottom sheet's scroller.
 */
class CoordinatorLayoutEx : CoordinatorLayout {

    var behaviorViewController: View? = null

    private var touchX: Int = 0
    private var touchY: Int = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * onStartNestedScroll receives no MotionEvent, so the latest touch position is stored here
     * before the event is dispatched.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        touchX = ev.rawX.toInt()
        touchY = ev.rawY.toInt()

        return super.dispatchTouchEvent(ev)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        behaviorViewController = findViewById(R.id.bottom_sheet_controller)
        findViewById<View>(R.id.bottom_sheet)
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        // Bounds use the on-screen location plus measured size, with inclusive edges; for example,
        // a view at (0, 500) sized 1080x120 contains touches with y from 500 to 620.
        val touchInController = behaviorViewController?.let {
            val coordinates = IntArray(2)
            it.getLocationOnScreen(coordinates)
            with(coordinates) {
                val left = get(0)
                val right = left + it.measuredWidth

                val top = get(1)
                val bottom = top + it.measuredHeight

                left <= touchX && right >= touchX && touchY >= top && touchY <= bottom
            }
        } ?: false
        // A null controller also lands here because of the false fallback, so the scroll is always
        // claimed in that case.
        if (!touchInController) {
            findViewById<View>(R.id.bottom_sheet_scroller_list).let {
                (it as NestedScrollView).isNestedScrollingEnabled = true
            }
            return true
        }
        return super.onStartNestedScroll(child, target, axes, type)
    }

    fun setBehaviorContent(view: View) {
    }
}
