/*
 * Paints the theme's corner images over whatever the canvas already holds. Top corners sit at the
 * canvas top, and bottom corners sit just above a reserved bottom margin so they stay clear of
 * content drawn in that strip.
 */
package longimage

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.evernote.ui.long_image.theme.LongImageTheme
import com.google.android.exoplayer2.util.UiUtils
import imaging.BitmapUtils

/**
 * Draws the theme's four corner images, each scaled to height UiUtils.dpToPx(100). A null theme draws
 * nothing.
 */
class ThemeDecorationDrawer(
    private val theme: LongImageTheme?,
    private val bottomMargin: Int
) : CanvasPainter {
    override fun draw2(canvas: Canvas) {
        if (theme != null) {

            // Each corner is optional; a missing decoration or corner image leaves that corner
            // undrawn.
            val bitmap = theme.decoration()?.topLeft()?.let { BitmapUtils.scaleBitmapToHeight(it, UiUtils.dpToPx(100)) }
            val bitmap_right = theme.decoration()?.topRight()?.let { BitmapUtils.scaleBitmapToHeight(it, UiUtils.dpToPx(100)) }
            val bitmap_left = theme.decoration()?.bottomLeft()?.let { BitmapUtils.scaleBitmapToHeight(it, UiUtils.dpToPx(100)) }
            val bitmap_bottom = theme.decoration()?.bottomRight()?.let { BitmapUtils.scaleBitmapToHeight(it, UiUtils.dpToPx(100)) }

            val t_width = canvas.width
            val t_height = canvas.height

            val paint = Paint()

            if (bitmap != null) {
                // Source and destination rects are the same size, so each corner is drawn at its
                // scaled size without stretching.
                canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), Rect(0, 0, bitmap.width, bitmap.height), paint)
            }
            if (bitmap_right != null) {
                // Right-hand corners are right-aligned by subtracting their width from the canvas
                // width.
                canvas.drawBitmap(bitmap_right, Rect(0, 0, bitmap_right.width, bitmap_right.height), Rect(t_width - bitmap_right.width, 0, t_width, bitmap_right.height), paint)
            }
            if (bitmap_left != null) {
                // Bottom corners end bottomMargin above the canvas bottom, e.g. canvas 1800,
                // margin 200 and image height 300 give y from 1300 to 1600.
                canvas.drawBitmap(bitmap_left, Rect(0, 0, bitmap_left.width, bitmap_left.height), Rect(0, t_height - bitmap_left.height - bottomMargin, bitmap_left.width, t_height - bottomMargin), paint)
            }
            if (bitmap_bottom != null) {
                canvas.drawBitmap(bitmap_bottom, Rect(0, 0, bitmap_bottom.width, bitmap_bottom.height), Rect(t_width - bitmap_bottom.width, t_height - bitmap_bottom.height - bottomMargin, t_width, t_height - bottomMargin), paint)
            }
        }
    }
}
