/*
 * Caps the height of a nested scroll view at a pixel limit taken from a layout attribute (300 dp
 * if the attribute is absent) or from setMaxHeight. A limit of zero or less turns the cap off.
 */
package com.obnevio.eldaren.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.widget.NestedScrollView
import com.evernote.util.CommonUtils
import display.DisplayUtils
import kotlin.math.roundToInt

class MaxHeightNeNestedScrollView : NestedScrollView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // This body runs after the 300f initializer below, so the attribute value is kept; with no
        // attrs the limit stays 300 raw pixels, not 300 dp.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, CommonUtils.scrollHeightAttrs)
            maxHeightPx = typedArray.getDimension(
                0,
                DisplayUtils.dpToPx(context, 300).toFloat()
            )
            typedArray.recycle()
        }
    }


    private var maxHeightPx = 300f

    fun setMaxHeight(maxHeight: Float) {
        // Equal values skip requestLayout; a new value is applied through onMeasure on the next
        // layout pass.
        if (maxHeightPx == maxHeight) return
        maxHeightPx = maxHeight
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The cap is combined with the parent's height spec; an unspecified parent gets AT_MOST
        // the cap. For example, 300.4f rounds to 300 px.
        if (maxHeightPx > 0) {
            val cap = maxHeightPx.roundToInt()
            val mode = View.MeasureSpec.getMode(heightMeasureSpec)
            val size = View.MeasureSpec.getSize(heightMeasureSpec)
            super.onMeasure(
                widthMeasureSpec,
                if (mode == View.MeasureSpec.UNSPECIFIED) {
                    View.MeasureSpec.makeMeasureSpec(cap, View.MeasureSpec.AT_MOST)
                } else {
                    // With a 300 px limit, an EXACTLY 500 spec becomes EXACTLY 300, and an AT_MOST
                    // 200 spec stays AT_MOST 200.
                    View.MeasureSpec.makeMeasureSpec(minOf(size, cap), mode)
                }
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

}
