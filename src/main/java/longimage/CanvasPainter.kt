/*
 * Common contract for each step that paints one layer onto a shared canvas.
 */
package longimage

import android.graphics.Canvas

interface CanvasPainter {

    fun draw2(canvas: Canvas)

}
