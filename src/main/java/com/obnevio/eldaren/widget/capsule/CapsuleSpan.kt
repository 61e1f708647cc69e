package com.obnevio.eldaren.widget.capsule

import android.graphics.Canvas
import android.text.Layout

/**
 * Draws the capsule background of one marked text range, from line start to line end; left and
 * right are the x positions where the range begins and ends, padding included.
 */
abstract class CapsuleSpan(
    protected val cornerRadius: Int,
    protected val horizontalPadding: Int
) {

    abstract fun drawBackground(c: Canvas, layout: Layout, start: Int, end: Int, left: Int, right: Int)

    protected fun top(layout: Layout, line: Int): Int = layout.getLineTop(line)

    /**
     * The extra line spacing below a line is not part of its background, except on the last line,
     * which has none.
     */
    protected fun bottom(layout: Layout, line: Int): Int {
        val bottom = layout.getLineBottom(line)
        return if (line == layout.lineCount - 1) bottom else bottom - layout.spacingAdd.toInt()
    }
}
