/*
 * Clips an image view to the oval of its bounds through its outline and draws a stroked oval over
 * the image. The ring stays transparent until setBorderColor gives it a color.
 */
package com.evernote.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view clipped to a circle, with a ring drawn in the border color along its edge.
 */
class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // 2dp, in pixels.
        strokeWidth = 2 * resources.displayMetrics.density
        color = Color.TRANSPARENT
    }

    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setOval(0, 0, view.width, view.height)
            }
        }
        clipToOutline = true
    }

    fun setBorderColor(color: Int) {
        borderPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Insetting by half the stroke keeps the whole ring inside the view: at density 2 the
        // stroke is 4px, and a 100px view gets an oval from 2 to 98.
        val inset = borderPaint.strokeWidth / 2
        canvas.drawOval(inset, inset, width - inset, height - inset, borderPaint)
    }
}
