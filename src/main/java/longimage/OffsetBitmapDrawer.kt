/*
 * Copies the source bitmap onto the canvas at its own size, moved down by the same 100 dp band the
 * composer reserves when the theme has a top decoration, so the content starts below that band.
 */
package longimage

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.evernote.ui.long_image.theme.LongImageTheme
import com.google.android.exoplayer2.util.UiUtils

class OffsetBitmapDrawer(
    private val bitmap: Bitmap,
    theme: LongImageTheme?
) : CanvasPainter {

    private val topOffset = if (theme?.hasTopDecoration() == true) {
        UiUtils.dpToPx(100)
    } else 0

    override fun draw2(canvas: Canvas) {
        val src = Rect(0, 0, bitmap.width, bitmap.height)
        val dst = Rect(0, topOffset, bitmap.width, bitmap.height + topOffset)
        canvas.drawBitmap(bitmap, src, dst, Paint())
    }
}
