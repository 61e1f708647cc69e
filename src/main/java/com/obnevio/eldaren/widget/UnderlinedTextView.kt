/*
 * Text view that draws a rule at each visible line, plus capsule backgrounds for spanned text.
 * Line spacing is enlarged by the rule's offset and thickness, and the measured height also grows
 * by that amount. Style attributes read in init set colour, offset, thickness, position and
 * whether rules are drawn. A change to offset or thickness re-applies the spacing.
 */
package com.obnevio.eldaren.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.Spanned
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.annotation.IntDef
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.evernote.util.CommonUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.widget.capsule.CapsuleRenderer
import com.obnevio.eldaren.widget.capsule.TextRoundedBgAttributeReader

@Suppress("MemberVisibilityCanBePrivate")
class UnderlinedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    companion object {
        const val LINE_POSITION_TOP = 0
        const val LINE_POSITION_BOTTOM = 1
    }

    private val textBounds = Rect()
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private var underlineOffset = 0f
    /**
     * Caller's own extra spacing, kept apart from the part this view adds so it can be re-applied
     * when offset or thickness change.
     */
    private var originalLineSpacing = lineSpacingExtra
    private var enableUnderline = true

    @IntDef(LINE_POSITION_TOP, LINE_POSITION_BOTTOM)
    annotation class LinePosition

    @set:LinePosition
    private var linePosition = 0

    private val mPaint = Paint().apply {
        this.isAntiAlias = true
        this.color = ContextCompat.getColor(context, R.color.yxcommon_day_f1faff)
        style = Paint.Style.FILL
    }

    /**
     * Rules are drawn only when both this and enableUnderline are true.
     */
    var showUnderline: Boolean = true

    private lateinit var capsuleRenderer: CapsuleRenderer

    fun setLinePosition(@LinePosition linePosition: Int) {
        this.linePosition = linePosition
    }

    fun setLineColor(@ColorInt color: Int) {
        if (linePaint.color != color) {
            linePaint.color = color
            invalidate()
        }
    }

    /**
     * The multiplier is dropped. Offset 4, thickness 2 and add 6 give extra spacing 12 with
     * multiplier 1.
     */
    override fun setLineSpacing(add: Float, mult: Float) {
        //原始行间距
        originalLineSpacing = add

        // 只保留下划线偏移量+粗细+自定义extra间距
        super.setLineSpacing(underlineOffset + linePaint.strokeWidth + add, 1F)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The 0.5 rounds to the nearest pixel, so offset 4 and thickness 1.5 add 6 pixels.
        setMeasuredDimension(measuredWidth, measuredHeight + (underlineOffset + linePaint.strokeWidth + 0.5f).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        val maxLines = maxLines
        val spanned = text

        if (spanned is Spanned) {
            // Capsule backgrounds go first so the text drawn by super lands on top of them.
            capsuleRenderer.draw(canvas, spanned, layout, maxLines)
        }

        if (enableUnderline) {
            if (showUnderline) {
                val text = text

                if (!text.isNullOrEmpty()) {
                    val lineCount = lineCount
                    // Lines past maxLines are hidden, so at most maxLines rules are drawn.
                    val drawLineCount = if (lineCount < maxLines) {
                        lineCount
                    } else {
                        maxLines
                    }
                    val layout = layout
                    val lineSpacingExtra = lineSpacingExtra
                    val lineSpacingMultiplier = lineSpacingMultiplier
                    val space = lineSpacingExtra * lineSpacingMultiplier
                    for (lineIndex in 0 until drawLineCount) {
                        // getLineBounds returns the line's baseline and fills textBounds with the
                        // line's box.
                        val topLineY = getLineBounds(lineIndex, textBounds)
                        val lastLine = lineIndex == drawLineCount - 1
                        val start = layout.getPrimaryHorizontal(layout.getLineStart(lineIndex))
                        val end = textBounds.right.toFloat()
                        val startY: Float
                        startY = when (linePosition) {
                            LINE_POSITION_TOP -> {
                                // Top position draws the rule at the baseline plus the offset.
                                topLineY + underlineOffset
                            }
                            LINE_POSITION_BOTTOM -> {
                                // Every line but the last has the extra spacing subtracted, which
                                // pulls the rule back from the gap below it. With bottom 100,
                                // offset 4 and spacing 12, a middle line's rule starts at 92.
                                textBounds.bottom + underlineOffset - if (lastLine) 0f else space
                            }
                            else -> {
                                throw NotImplementedError("")
                            }
                        }
                        val endY = startY + linePaint.strokeWidth
                        canvas.drawRect(start, startY, end, endY, linePaint)
                    }
                }
            }
        }
        super.onDraw(canvas)
    }

    init {
        val density = context.resources.displayMetrics.density
        val ta = context.obtainStyledAttributes(attrs, CommonUtils.underlineTextAttrs, defStyleAttr, 0)
        // Attributes are read by index from CommonUtils.underlineTextAttrs, and colour defaults to
        // the current text colour.
        setLineColor(ta.getColor(7, currentTextColor))
        val offset = ta.getDimension(10, 0f)
        if (underlineOffset != offset) {
            underlineOffset = offset
            setLineSpacing(originalLineSpacing, 1F)
        }
        // Thickness defaults to one density-independent pixel.
        val strokeWidth = ta.getDimension(9, density * 1)
        if (linePaint.strokeWidth != strokeWidth) {
            linePaint.strokeWidth = strokeWidth
            setLineSpacing(originalLineSpacing, 1F)
        }
        linePosition = ta.getInt(6, LINE_POSITION_TOP)
        enableUnderline = ta.getBoolean(8, true)
        val reader = TextRoundedBgAttributeReader(context, attrs)
        // capsuleRenderer is lateinit and set here, before any draw can use it.
        this.capsuleRenderer = CapsuleRenderer(
            reader.leftDrawable,
            reader.midDrawable,
            reader.rightDrawable,
            reader.singleDrawable,
            reader.cornerRadius,
            reader.horizontalPadding,
        )
        ta.recycle()
    }
}
