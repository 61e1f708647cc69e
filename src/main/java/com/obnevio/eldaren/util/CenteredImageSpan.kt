/*
 * Image span that centers its drawable vertically on the text glyphs by translating the canvas
 * before drawing.
 */
package com.obnevio.eldaren.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

class CenteredImageSpan(drawable: Drawable) : ImageSpan(drawable) {

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int,
                      x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val fm = paint.fontMetricsInt
        // Glyph midpoint is (2y + descent + ascent)/2, since ascent is negative; e.g. y=100,
        // ascent=-40, descent=10 gives 85, and a drawable bottom of 30 gives transY 70.
        val transY = (y + y + fm.descent + fm.ascent) / 2 - drawable.bounds.bottom / 2
        canvas.save()
        canvas.translate(x, transY.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
