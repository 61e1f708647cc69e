package text2

import android.content.Context
import display.DisplayUtils

/** [dp] in pixels on this context's display, rounded. */
fun Context.dpToPx(dp: Float): Int = DisplayUtils.dpToPx(this, dp)
