/*
 * Allocates one tall output bitmap with room for the content, optional decoration bands and a
 * footer margin, then lets registered painters draw onto it. Painters are added through chained
 * addProcessor calls and all share one canvas that wraps that bitmap. build runs them in insertion
 * order, so later painters cover earlier ones.
 */
package longimage

import android.graphics.Bitmap
import android.graphics.Canvas
import com.evernote.ui.long_image.theme.LongImageTheme
import com.google.android.exoplayer2.util.UiUtils

class LongImageComposer(
    bitmap: Bitmap,
    bottomMargin: Int,
    theme: LongImageTheme?
) {

    private val bitmapProcessors = mutableListOf<CanvasPainter>()

    private var bitmap: Bitmap

    private val canvas: Canvas

    init {
        val topMargin = if (theme?.hasTopDecoration() == true) {
            UiUtils.dpToPx(100)
        } else 0
        val bottomDecorationMargin = if (theme?.hasBottomDecoration() == true) {
            UiUtils.dpToPx(100)
        } else 0
        // Example: if dpToPx(100) returns 300, a 1000 px source with both decorations and
        // bottomMargin 200 gives 1000 + 300 + 200 + 300 = 1800.
        val newHeight = bitmap.height + topMargin + bottomMargin + bottomDecorationMargin
        this.bitmap = Bitmap.createBitmap(
            bitmap.width,
            newHeight,
            Bitmap.Config.RGB_565
        )
        canvas = Canvas(this.bitmap)
    }

    fun addProcessor(bitmapProcessor: CanvasPainter): LongImageComposer {
        bitmapProcessors.add(bitmapProcessor)
        return this
    }

    /**
     * Each call runs every painter again on the same bitmap and returns that same instance.
     */
    fun build(): Bitmap {
        bitmapProcessors.forEach {
            it.draw2(canvas)
        }
        return bitmap
    }

}
