/*
 * Splits its height into one row per letter. onMeasure asks for letterHeight per letter, while
 * onDraw and onTouchEvent both take their row height from itemHeight, so a touch lands on the
 * letter drawn there. selectIndex is shared by touch and setSelectChar; a new letter set resets it
 * to -1, which highlights nothing.
 */
package com.obnevio.eldaren.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

/**
 * Letter index bar at the side of a tag list: draws its letters top to bottom, highlights the
 * selected one, and tells the listeners the letter under the finger while it is touched.
 */
class DLSideBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    fun interface OnLetterChangedListener {
        fun onLetterChanged(letter: CharSequence)
    }

    private var letters: Array<String> = emptyArray()
    private var selectIndex = -1
    private var touchingListener: OnLetterChangedListener? = null
    private var touchingDownListener: OnLetterChangedListener? = null

    private val letterSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, resources.displayMetrics)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = letterSize
    }

    /**
     * A full row is the font spacing plus 40%; with a spacing of 15px a row is 21px.
     */
    private val letterHeight = paint.fontSpacing * 1.4f

    fun setOnTouchingLetterChangedListener(listener: OnLetterChangedListener?) {
        touchingListener = listener
    }

    fun setOnTouchingDownLetterChangedListener(listener: OnLetterChangedListener?) {
        touchingDownListener = listener
    }

    fun setSelectableChars(chars: Array<String>) {
        letters = chars
        selectIndex = -1
        requestLayout()
        invalidate()
    }

    fun setLetterData(chars: List<Char>) {
        setSelectableChars(Array(chars.size) { chars[it].toString() })
    }

    fun setSelectChar(char: String) {
        // A letter not in the set gives -1 and clears the highlight.
        val index = letters.indexOf(char)
        if (index != selectIndex) {
            selectIndex = index
            invalidate()
        }
    }

    // A bar laid out shorter than its letters spaces them closer, so that each one can be touched.
    private fun itemHeight(): Float {
        val room = height - paddingTop - paddingBottom
        // Before layout, or with no letters, rows keep their full height. Example: 26 letters at
        // 21px need 546px; with 520px of room each row gets 20px.
        return if (room > 0 && letters.isNotEmpty()) minOf(letterHeight, room.toFloat() / letters.size) else letterHeight
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = (letterSize * 2).toInt() + paddingLeft + paddingRight
        val height = (letterHeight * letters.size).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val itemHeight = itemHeight()
        // The text shrinks with the rows, to 20/21 of letterSize in that example.
        paint.textSize = letterSize * itemHeight / letterHeight
        val x = (paddingLeft + width - paddingRight) / 2f
        letters.forEachIndexed { index, letter ->
            paint.color = if (index == selectIndex) Color.parseColor("#00A82D") else Color.GRAY
            // Ascent is negative, so this puts the middle of the text at the middle of its row.
            val y = paddingTop + itemHeight * index + (itemHeight - paint.descent() - paint.ascent()) / 2
            canvas.drawText(letter, x, y, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (letters.isEmpty()) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Touches outside the letters clamp to the first or last one; with 20px rows and
                // 10px top padding, y=75 gives row 3.
                val index = ((event.y - paddingTop) / itemHeight()).toInt().coerceIn(0, letters.size - 1)
                // Moving within one row reports nothing; a down always reports to both listeners,
                // even on the letter already selected.
                if (index != selectIndex || event.action == MotionEvent.ACTION_DOWN) {
                    selectIndex = index
                    invalidate()
                    touchingDownListener?.onLetterChanged(letters[index])
                    touchingListener?.onLetterChanged(letters[index])
                }
                // Taking the down event is what keeps the move events coming to this view.
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> return true
        }
        return super.onTouchEvent(event)
    }
}
