package com.obnevio.eldaren.widget.capsule

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.Spanned

/**
 * Draws capsule backgrounds behind the text ranges marked with CustomForegroundColorSpan: a range
 * on one line gets the single drawable, a range over several lines the left, middle and right
 * ones. Lines from maxLines on are not shown and get no background.
 */
class CapsuleRenderer(
    leftDrawable: Drawable,
    midDrawable: Drawable,
    rightDrawable: Drawable,
    singleDrawable: Drawable,
    cornerRadius: Int,
    private val horizontalPadding: Int,
) {
    private val singleLineSpan = SingleDrawableCapsuleSpan(cornerRadius, horizontalPadding, singleDrawable)

    private val multiLineSpan =
        TripleDrawableCapsuleSpan(cornerRadius, horizontalPadding, leftDrawable, midDrawable, rightDrawable)

    fun draw(canvas: Canvas, text: Spanned, layout: Layout?, maxLines: Int) {
        if (layout == null) return
        for (span in text.getSpans(0, text.length, CustomForegroundColorSpan::class.java)) {
            val spanStart = text.getSpanStart(span)
            val spanEnd = text.getSpanEnd(span)
            val startLine = layout.getLineForOffset(spanStart)
            if (startLine >= maxLines) continue
            val endLine = minOf(layout.getLineForOffset(spanEnd), maxLines - 1)
            // The padding goes outwards on both ends, against the paragraph direction at the start.
            val startOffset = (layout.getPrimaryHorizontal(spanStart) -
                    layout.getParagraphDirection(startLine) * horizontalPadding).toInt()
            val endX = if (layout.getLineForOffset(spanEnd) > endLine) {
                if (layout.getParagraphDirection(endLine) == Layout.DIR_LEFT_TO_RIGHT) {
                    layout.getLineRight(endLine)
                } else {
                    layout.getLineLeft(endLine)
                }
            } else {
                layout.getPrimaryHorizontal(spanEnd)
            }
            val endOffset = (endX +
                    layout.getParagraphDirection(endLine) * horizontalPadding).toInt()
            val capsule = if (startLine == endLine) singleLineSpan else multiLineSpan
            capsule.drawBackground(canvas, layout, startLine, endLine, startOffset, endOffset)
        }
    }
}
