/*
 * Fires a ClickableSpan as soon as a finger goes down on a TextView, not when it lifts. It turns
 * the ACTION_DOWN position into a character offset and runs onClick on the first ClickableSpan
 * found there. The down event is consumed only when a span is hit.
 */
package com.obnevio.eldaren.widget

import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * 在按下时查找触摸位置上的ClickableSpan，并直接触发其点击
 */
class ClickableSpanTouchListener(private val text: SpannableStringBuilder) : View.OnTouchListener {
    private var lastDownTime = 0L

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val action = event.action

        if (action == MotionEvent.ACTION_DOWN) {
            // 记录DOWN事件的时间
            lastDownTime = System.currentTimeMillis()
        }

        val widget = v as TextView
        if (action == MotionEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - lastDownTime > 300L) {
                return false
            }
            val x = event.x
            val y = event.y
            // Removing the total padding and adding the scroll offsets turns view coordinates into
            // layout coordinates, which getLineForVertical and getOffsetForHorizontal expect.
            val offsetX = x - widget.totalPaddingLeft
            val offsetY = y - widget.totalPaddingTop
            val finalX = offsetX + widget.scrollX
            val finalY = offsetY + widget.scrollY
            val layout = widget.layout
            val line = layout.getLineForVertical(finalY.toInt())
            val offsetCharacter = layout.getOffsetForHorizontal(line, finalX)
            // Spans come from the builder passed to the constructor, not from the widget, so the
            // offset only matches if that builder is the text shown.
            val spans =
                text.getSpans(offsetCharacter, offsetCharacter, ClickableSpan::class.java)
            if (spans.isNotEmpty()) {
                spans[0].onClick(widget)
                return true
            }
        }
        return false
    }
}
