package imaging

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

/** Bitmap helpers for collection thumbnails. */
object RoundCornerUtils {

    /**
     * A copy of [source] with corners of [radius] px; [squareTop] / [squareBottom] keep those corners
     * square. [paintFlags] are the Paint flags used to draw it.
     */
    @JvmStatic
    fun roundCorners(source: Bitmap, radius: Int, squareTop: Boolean, squareBottom: Boolean, paintFlags: Int): Bitmap {
        val w = source.width
        val h = source.height
        val output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint(paintFlags)
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val r = radius.toFloat()
        canvas.drawRoundRect(RectF(0f, 0f, w.toFloat(), h.toFloat()), r, r, paint)
        if (squareTop) canvas.drawRect(0f, 0f, w.toFloat(), minOf(r, h.toFloat()), paint)
        if (squareBottom) canvas.drawRect(0f, maxOf(h - r, 0f), w.toFloat(), h.toFloat(), paint)
        return output
    }
}
