package com.obnevio.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

/**
 * A horizontal scroll view whose content can be dragged past either end; on release it springs
 * back into place.
 */
class ReboundHorizontalScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        HorizontalScrollView(context, attrs, defStyleAttr) {

    private var lastX = 0f

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val content = if (childCount > 0) getChildAt(0) else null
        if (content != null) {
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> lastX = ev.x
                MotionEvent.ACTION_MOVE -> {
                    val dx = ev.x - lastX
                    lastX = ev.x
                    val atStart = !canScrollHorizontally(-1)
                    val atEnd = !canScrollHorizontally(1)
                    // Past an end the drag moves the content at half speed instead of scrolling.
                    if ((atStart && dx > 0) || (atEnd && dx < 0) || content.translationX != 0f) {
                        val moved = content.translationX + dx / 2
                        content.translationX = if (moved * content.translationX < 0) 0f else moved
                        return true
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (content.translationX != 0f) {
                        content.animate().translationX(0f).setDuration(200).start()
                    }
                }
            }
        }
        return super.onTouchEvent(ev)
    }
}
