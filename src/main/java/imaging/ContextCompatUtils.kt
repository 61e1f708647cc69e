package imaging

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.DrawableRes

object ContextCompatUtils {

    /** The drawable [resId] drawn into a bitmap. */
    @JvmStatic
    fun getBitmap(context: Context, @DrawableRes resId: Int): Bitmap? = BitmapUtils.fromDrawable(context, resId)
}
