package com.obnevio.supernote.views

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view drawn in a medium weight: the glyphs are filled and stroked with a thin outline,
 * between the regular and the bold face.
 */
class MediumBoldTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.strokeWidth = 0.8f
    }
}
