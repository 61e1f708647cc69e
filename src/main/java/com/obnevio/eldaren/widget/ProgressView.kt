/*
 * Draws a filled pie slice whose angle is currentProgress as a share of maxProgress, starting at
 * startAngle. Setting currentProgress redraws the view; changing the color, start angle or maximum
 * does not redraw it by itself.
 */
package com.obnevio.eldaren.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import logging.Logger2

class ProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    var startAngle: Float = -90f
    private val paint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    private val rect = RectF()
    var progressColor = Color.RED
    var maxProgress = 100
        get() = field
    var currentProgress = 0
        set(value) {
            field = value
            invalidate()
        }
        get() = field

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = progressColor
        val cP = currentProgress.toFloat()
        val mP = maxProgress.toFloat()
        // For example, 25 of 100 sweeps 90 degrees, and starting from -90, which is the top, it
        // fills the upper-right quarter clockwise.
        val sweepAngle = cP * 360 / mP
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "onDraw: fromAngle = $startAngle  sweepAngle = $sweepAngle")
        }
        canvas.drawArc(rect, startAngle, sweepAngle, true, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measuredH = measuredHeight
        val measuredW = measuredWidth
        // The circle uses the longer side as its diameter, so on a 200 by 100 view the bounds run
        // from 0,-50 to 200,150 and the slice spills past the short side.
        val long = if (measuredH < measuredW) measuredW.toFloat() else measuredH.toFloat()
        val radius = long / 2
        val centerX = measuredWidth / 2f
        val centerY = measuredHeight / 2f
        rect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
    }
}
