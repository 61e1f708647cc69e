/*
 * Fills the entire canvas with a background, either a repeated wallpaper image or a solid color.
 */
package longimage

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import com.evernote.Evernote
import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.eldaren.R
import imaging.BitmapUtils

class TiledBitmapDrawer(
    private val bitmap: Bitmap?
) : CanvasPainter {
    override fun draw2(canvas: Canvas) {
        // Scaled to height UiUtils.dpToPx(100) and repeated both ways. A null bitmap falls back to plain
        // white.
        val tiledWallPaper = bitmap?.let { BitmapUtils.scaleBitmapToHeight(it, UiUtils.dpToPx(100)) }

        if (tiledWallPaper != null) {
            // REPEAT on both axes tiles the scaled image from the canvas origin, with no gaps or
            // stretching.
            val tiledShader = BitmapShader(
                tiledWallPaper,
                Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT
            )
            val tiledPaint = Paint()
            tiledPaint.shader = tiledShader
            // The rect spans the whole canvas, so every pixel is painted with the tiled shader.
            canvas.drawRect(Rect(0, 0, canvas.width, canvas.height), tiledPaint)
        } else {
            val context = Evernote.getEvernoteApplicationContext()
            canvas.drawColor(context.resources.getColor(R.color.white))
        }
    }
}
