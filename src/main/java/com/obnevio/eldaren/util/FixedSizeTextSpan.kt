/*
 * Replacement span that both measures and draws its text with a copy of the paint set to a fixed
 * size, so the span ignores the surrounding text size.
 */
package com.obnevio.eldaren.util

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.text.style.ReplacementSpan

/**
 * 这是一个固定字体大小的textspan
 */
class FixedSizeTextSpan(private val textSize: Int) : ReplacementSpan() {

    override fun draw(canvas: Canvas, content: CharSequence, start: Int, end: Int,
                      x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val spanText = content.subSequence(start, end)
        val textPaint = TextPaint(paint)
        textPaint.textSize = textSize.toFloat()
        val fm = textPaint.fontMetricsInt
        // Offset between the fixed-size glyph midpoint and the line midpoint (top+bottom)/2;
        // drawing at y minus it moves the glyphs so they sit centered on the line.
        val transY = (y + y + fm.descent + fm.ascent) / 2 - (bottom + top) / 2
        canvas.drawText(spanText.toString(), x, (y - transY).toFloat(), textPaint)
    }

    override fun getSize(paint: Paint, content: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val spanText = content.subSequence(start, end)
        val textPaint = TextPaint(paint)
        textPaint.textSize = textSize.toFloat()
        return textPaint.measureText(spanText.toString()).toInt()
    }
}
