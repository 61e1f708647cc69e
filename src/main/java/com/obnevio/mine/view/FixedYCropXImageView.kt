package com.obnevio.mine.view

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that scales its image to the view's full height and crops it left and right,
 * keeping the middle: the height is fixed, the width is cut.
 */
class FixedYCropXImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        scaleType = ScaleType.MATRIX
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        val image = drawable
        if (image != null && image.intrinsicHeight > 0) {
            val scale = (b - t).toFloat() / image.intrinsicHeight
            val matrix = Matrix()
            matrix.setScale(scale, scale)
            matrix.postTranslate(((r - l) - image.intrinsicWidth * scale) / 2f, 0f)
            imageMatrix = matrix
        }
        return changed
    }
}
