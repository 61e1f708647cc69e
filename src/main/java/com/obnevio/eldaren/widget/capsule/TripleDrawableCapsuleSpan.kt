/*
 * Draws a capsule background across lines start to end of a Layout, with an edge piece on the
 * first line, midDrawable on each line in between and an edge piece on the last line. The edge x
 * positions come from the start line's left or right edge plus horizontalPadding, and paragraph
 * direction decides which edge is used. Which edge drawable is used depends on which side of that
 * x the given left or right lies.
 */
package com.obnevio.eldaren.widget.capsule

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.Layout

/**
 * 支持圆角的背景，根据当前段落的方向，微调了左右间距
 */
class TripleDrawableCapsuleSpan(
    cornerRadius: Int,
    horizontalPadding: Int,
    private val leftDrawable: Drawable,
    private val midDrawable: Drawable,
    private val rightDrawable: Drawable
) : CapsuleSpan(cornerRadius, horizontalPadding) {

    override fun drawBackground(c: Canvas, layout: Layout, start: Int, end: Int, left: Int, right: Int) {
        // 行开始方向 1(LTR) 或者 -1（RTL））。
        val direction = layout.getParagraphDirection(start)
        // 左边的x位置
        val leftDraw = if (direction == Layout.DIR_LEFT_TO_RIGHT) {
            // 右侧增加间距
            (layout.getLineRight(start) + horizontalPadding).toInt()
        } else {
            // 左侧减小间距
            (layout.getLineLeft(start) - horizontalPadding).toInt()
        }
        val bottom = bottom(layout, start)
        val top = top(layout, start)
        // For example, LTR with a line right of 200 and a padding of 10 gives leftDraw 210; a left
        // of 50 is smaller, so leftDrawable spans 50 to 210.
        if (left > leftDraw) {
            rightDrawable.setBounds(leftDraw, top, left, bottom)
            rightDrawable.draw(c)
        } else {
            leftDrawable.setBounds(left, top, leftDraw, bottom)
            leftDrawable.draw(c)
        }

        // Only lines strictly between start and end get midDrawable, so when end is start + 1 the
        // loop draws nothing.
        for (line in start + 1 until end) {
            val localTop = top(layout, line)
            val localBottom = bottom(layout, line)
            val localLeft = layout.getLineLeft(line).toInt() - horizontalPadding
            val localRight = layout.getLineRight(line).toInt() + horizontalPadding
            midDrawable.setBounds(localLeft, localTop, localRight, localBottom)
            midDrawable.draw(c)
        }

        // 末行的水平位置仍按首行计算
        val rightDraw = if (direction == Layout.DIR_LEFT_TO_RIGHT) {
            // 左侧增加间距
            (layout.getLineLeft(start) - horizontalPadding).toInt()
        } else {
            // 右侧减小间距
            (layout.getLineRight(start) + horizontalPadding).toInt()
        }
        val bottomE = bottom(layout, end)
        val topE = top(layout, end)
        if (rightDraw > right) {
            leftDrawable.setBounds(right, topE, rightDraw, bottomE)
            leftDrawable.draw(c)
        } else {
            rightDrawable.setBounds(rightDraw, topE, right, bottomE)
            rightDrawable.draw(c)
        }
    }
}
