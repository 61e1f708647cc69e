/*
 * Draws a capsule background with one Drawable, stretched over the start line's top and bottom.
 */
package com.obnevio.eldaren.widget.capsule

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.Layout

/**
 * 使用单个Drawable在起始行绘制背景
 */
class SingleDrawableCapsuleSpan(
    cornerRadius: Int,
    horizontalPadding: Int,
    private val drawable: Drawable
) : CapsuleSpan(cornerRadius, horizontalPadding) {

    override fun drawBackground(c: Canvas, layout: Layout, start: Int, end: Int, left: Int, right: Int) {
        val top = top(layout, start)
        val bottom = bottom(layout, start)
        // minOf and maxOf keep the bounds ordered even if left is greater than right.
        drawable.setBounds(minOf(left, right), top, maxOf(left, right), bottom)
        drawable.draw(c)
    }
}
