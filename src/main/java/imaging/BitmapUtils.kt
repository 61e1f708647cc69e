package imaging

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

object BitmapUtils {

    /** The bitmap scaled, keeping its aspect ratio, to [height] pixels high. */
    @JvmStatic
    fun scaleBitmapToHeight(bitmap: Bitmap, height: Int): Bitmap {
        val ratio = height * 1.0f / bitmap.height
        val matrix = Matrix().apply { postScale(ratio, ratio) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
    }

    /** Draws the drawable [resId] (vector or bitmap) into a new bitmap of its intrinsic size. */
    @JvmStatic
    fun fromDrawable(context: Context, @DrawableRes resId: Int): Bitmap? {
        val drawable = ContextCompat.getDrawable(context, resId) ?: return null
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
