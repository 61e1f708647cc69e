package ui

import android.content.Context

/** Pixel sizes of density-independent lengths. */
object DisplayUtil {
    /** [dp] in pixels of the screen of [context], rounded to the nearest pixel. */
    @JvmStatic
    fun dp2Px(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
