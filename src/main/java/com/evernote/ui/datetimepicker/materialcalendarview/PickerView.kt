package com.evernote.ui.datetimepicker.materialcalendarview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A wheel of text items: the selected item sits in the middle in [checkColor], its neighbours
 * above and below in [textColor]. Dragging moves the wheel item by item; on release the listener
 * gets the item in the middle. With [setLoop] true the wheel wraps around at both ends.
 */
class PickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** Told which item is in the middle once a drag ends. */
    interface onSelectListener {
        fun onSelect(view: View?, selected: String)
    }

    var checkColor: Int = Color.BLACK
        set(value) {
            field = value
            invalidate()
        }

    var textColor: Int = Color.GRAY
        set(value) {
            field = value
            invalidate()
        }

    private val items = ArrayList<String>()
    private var selectedIndex = 0
    private var loop = true
    private var listener: onSelectListener? = null
    private var lastTouchY = 0f
    private var moveLen = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    fun setOnSelectListener(listener: onSelectListener?) {
        this.listener = listener
    }

    fun setLoop(loop: Boolean) {
        this.loop = loop
    }

    /** Replaces the items; the selection stays at its index when it still exists, else goes to 0. */
    fun setDataList(list: List<String>) {
        val copy = ArrayList(list)
        items.clear()
        items.addAll(copy)
        if (selectedIndex >= items.size) {
            selectedIndex = 0
        }
        moveLen = 0f
        invalidate()
    }

    fun getSelectedIndex(): Int = selectedIndex

    private fun itemHeight(): Float = height / 5f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (items.isEmpty()) {
            return
        }
        val itemHeight = itemHeight()
        val centerY = height / 2f + moveLen
        for (offset in -2..2) {
            val index = indexAt(selectedIndex + offset) ?: continue
            val distance = Math.abs(offset * itemHeight + moveLen) / (itemHeight * 3)
            paint.color = if (offset == 0) checkColor else textColor
            paint.alpha = (255 * (1f - distance.coerceAtMost(1f))).toInt()
            paint.textSize = itemHeight * (if (offset == 0) 0.6f else 0.45f)
            val y = centerY + offset * itemHeight - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(items[index], width / 2f, y, paint)
        }
    }

    /** The item index for a position on the wheel: wrapped when looping, null past the ends otherwise. */
    private fun indexAt(position: Int): Int? {
        if (items.isEmpty()) {
            return null
        }
        if (loop) {
            return ((position % items.size) + items.size) % items.size
        }
        return if (position in items.indices) position else null
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> lastTouchY = event.y
            MotionEvent.ACTION_MOVE -> {
                moveLen += event.y - lastTouchY
                lastTouchY = event.y
                val itemHeight = itemHeight()
                while (itemHeight > 0 && moveLen > itemHeight / 2) {
                    if (!step(-1)) {
                        moveLen = 0f
                        break
                    }
                    moveLen -= itemHeight
                }
                while (itemHeight > 0 && moveLen < -itemHeight / 2) {
                    if (!step(1)) {
                        moveLen = 0f
                        break
                    }
                    moveLen += itemHeight
                }
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                moveLen = 0f
                invalidate()
                if (items.isNotEmpty()) {
                    listener?.onSelect(this, items[selectedIndex])
                }
            }
        }
        return true
    }

    /** Moves the selection by one; false at an end of a wheel that doesn't loop. */
    private fun step(direction: Int): Boolean {
        val next = indexAt(selectedIndex + direction) ?: return false
        selectedIndex = next
        return true
    }
}
