/*
 * Circular progress view that draws a thin ring outline and fills a pie slice whose angle grows
 * with progress. Its colours, stroke width, radius, max, progress and starting direction come from
 * styled attributes. setProgress clamps the value to the max and schedules a redraw. When it is
 * not given an exact size, it measures itself as a square of twice the radius.
 */
package com.obnevio.library.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.evernote.util.CommonUtils
import com.obnevio.eldaren.R

class SectorProgressBar : View {

    private var progressColor: Int = 0
    private var backgroundColor: Int = 0
    private var maxProgress: Int = 0
    private var progress: Float = 0f
    private var strokeWidth: Float = 0f
    private var radius: Float = 0f
    private var startPosition: Int = 0
    private var paint: Paint? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Indices 0 to 6 below address CommonUtils.circleProgressAttrs, so they must follow
        // that array's order. The defaults are max 100, progress 0 and start position 1 (TOP).
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            CommonUtils.circleProgressAttrs,
            defStyleAttr,
            0
        )
        progressColor = typedArray.getColor(
            0,
            ContextCompat.getColor(context, R.color.colorPrimary)
        )
        // The stroke is drawn at 1.5 times the width given in the attribute.
        strokeWidth = typedArray.getDimension(1, 0f) * 1.5f
        backgroundColor = typedArray.getColor(
            4, Color.TRANSPARENT)
        radius = typedArray.getDimension(5, 0F)
        maxProgress = typedArray.getInt(2, 100)
        progress = typedArray.getFloat(3, 0F)
        startPosition = typedArray.getInt(6, 1)
        typedArray.recycle()

        paint = Paint()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // Width / 2 serves as the centre on both axes, so the drawing is centred only when the
        // view is as tall as it is wide.
        val centerX = width / 2

        /*
         * 画圆环
         */
        paint?.style = Paint.Style.STROKE
        paint?.color = progressColor
        paint?.strokeWidth = strokeWidth
        paint?.isAntiAlias = true
        // The stroke straddles its path: with radius 20 and stroke 3, the ring path sits at 17 and
        // covers 15.5 to 18.5, inside the sector's edge at 20.
        var arcRadius = radius - strokeWidth
        canvas?.drawArc(
            RectF(
                centerX.toFloat() - arcRadius,
                centerX.toFloat() - arcRadius,
                centerX.toFloat() + arcRadius,
                centerX.toFloat() + arcRadius
            ), 270f, 360f, false, paint!!
        )

        /*
         * 画扇形
         */
        paint?.style = Paint.Style.FILL
        paint?.color = backgroundColor
        arcRadius = radius
        // An unmatched startPosition value falls back to RIGHT, 0 degrees. A value of 1 picks TOP,
        // 270 degrees, since canvas angles run clockwise from the 3 o'clock position.
        var start = Direction.RIGHT.degree
        for (direction in Direction.values()) {
            if (direction.startPosition == startPosition) {
                start = direction.degree
                break
            }
        }
        // The sweep is a share of a full turn: progress 25 of max 100 gives 90 degrees, drawn
        // clockwise from the start as a wedge to the centre.
        canvas?.drawArc(
            RectF(
                centerX.toFloat() - arcRadius,
                centerX.toFloat() - arcRadius,
                centerX.toFloat() + arcRadius,
                centerX.toFloat() + arcRadius
            ), start, 360f * (progress / maxProgress), true, paint!!
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var specWidth = MeasureSpec.getSize(widthMeasureSpec)
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            specWidth = (2 * radius).toInt()
        }
        var specHeight = MeasureSpec.getSize(heightMeasureSpec)
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            specHeight = (2 * radius).toInt()
        }
        setMeasuredDimension(specWidth, specHeight)
    }

    /**
     * Does not clamp the stored progress or redraw; the new max takes effect on the next draw and
     * in the next setProgress clamp.
     */
    @Synchronized
    fun setMaxProgress(maxProgress: Int) {
        require(maxProgress >= 0) { "maxProgress should not be less than 0" }
        this.maxProgress = maxProgress
    }

    @Synchronized
    fun setProgress(progress: Int) {
        require(progress >= 0) { "progress should not be less than 0" }
        this.progress =
            if (progress > maxProgress) maxProgress.toFloat() else progress.toFloat()
        postInvalidate()
    }

    enum class Direction(val startPosition: Int, val degree: Float) {
        LEFT(0, 180f),
        TOP(1, 270f),
        RIGHT(2, 0f),
        BOTTOM(3, 90f)
    }
}
