package imaging

import android.graphics.Bitmap
import android.graphics.Paint

/** A copy of the bitmap with its corners rounded to [radius] pixels. */
fun Bitmap.toRoundCorner(radius: Int): Bitmap =
    RoundCornerUtils.roundCorners(this, radius, false, false, Paint.ANTI_ALIAS_FLAG)
