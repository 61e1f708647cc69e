/*
 * Reads the rounded-background settings from XML attributes, falling back to the RoundedBgTextView
 * style. It produces a corner radius, a horizontal padding and four drawables. Everything is read
 * once in init, and the typed array is recycled afterwards.
 */
package com.obnevio.eldaren.widget.capsule

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.core.content.res.getDrawableOrThrow
import com.evernote.util.CommonUtils
import com.obnevio.eldaren.R

/**
 * TextRoundedBg的一些属性定义
 */
class TextRoundedBgAttributeReader(context: Context, attrs: AttributeSet?) {
    val cornerRadius: Int
    val horizontalPadding: Int

    val leftDrawable: Drawable
    val midDrawable: Drawable
    val rightDrawable: Drawable
    val singleDrawable: Drawable

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            CommonUtils.underlineTextAttrs,
            0,
            R.style.RoundedBgTextView
        )
        // Indices 4 and 5 pick positions in CommonUtils.underlineTextAttrs, and a missing
        // dimension yields 0.
        cornerRadius =
            typedArray.getDimensionPixelSize(4, 0)
        horizontalPadding =
            typedArray.getDimensionPixelSize(5, 0)
        // Each of the four drawables must resolve, or getDrawableOrThrow throws and construction
        // fails.
        leftDrawable = typedArray.getDrawableOrThrow(0)
        midDrawable = typedArray.getDrawableOrThrow(1)
        rightDrawable = typedArray.getDrawableOrThrow(2)
        singleDrawable = typedArray.getDrawableOrThrow(3)
        typedArray.recycle()
    }
}
