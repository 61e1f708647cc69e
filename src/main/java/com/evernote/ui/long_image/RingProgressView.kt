/*
 * Draws a light gray full circle as the track, then a white round-capped arc on top whose sweep is
 * the progress share of 360 degrees. setCurrentProgress clamps the value and invalidates, so the
 * next onDraw repaints.
 */
package com.evernote.ui.long_image

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A ring that fills clockwise from the top with the current progress, 0 to 100. */
class RingProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Three density-independent pixels, converted to pixels and shared by both paints.
     */
    private val strokeWidthPx = 3f * resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = strokeWidthPx
        color = Color.LTGRAY
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = strokeWidthPx
        strokeCap = Paint.Cap.ROUND
        color = Color.WHITE
    }
    private val bounds = RectF()
    private var currentProgress = 0

    fun setCurrentProgress(progress: Int) {
        currentProgress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = strokeWidthPx / 2
        // Insetting by half the stroke keeps the whole stroke inside the padded area; otherwise
        // the ring's outer edge would be clipped.
        bounds.set(paddingLeft + half, paddingTop + half, width - paddingRight - half, height - paddingBottom - half)
        canvas.drawArc(bounds, 0f, 360f, false, trackPaint)
        // -90 degrees is twelve o'clock; for example, progress 25 sweeps 90 degrees and ends at
        // three o'clock.
        canvas.drawArc(bounds, -90f, 360f * currentProgress / 100, false, progressPaint)
    }
}
