/*
 * Horizontal row with a text label on the left and a selection icon on the right, built in code
 * rather than inflated. Callers fill it with bindItem and can later change only the icon with
 * setSelectState.
 */
package com.obnevio.eldaren.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obnevio.eldaren.R

class SelectItemView : LinearLayout {

    var mItemLabel: TextView? = null
    var mItemStateView: ImageView? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Both shorter constructors end here, and defStyleRes is always 0.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr, 0) {

        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        mItemLabel = TextView(context).also {
            it.setTextColor(ContextCompat.getColorStateList(context, R.color.c_282829_night_dde1e6))
            it.textSize = 14F
        }

        mItemStateView = ImageView(context)

        // Weight 1 lets the label take all the width the icon leaves, which pushes the icon to the
        // end.
        var itemLabelLp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).also {
            it.weight = 1F
            it.gravity = Gravity.CENTER_VERTICAL
        }
        addView(mItemLabel, itemLabelLp)

        var itemStateViewLp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).also {
            it.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        }
        addView(mItemStateView, itemStateViewLp)
    }

    fun bindItem(label: String?, isSelected: Boolean) {
        mItemLabel?.text = label
        setSelectState(isSelected)
    }

    fun setSelectState(isSelected: Boolean) {
        // Only the drawable changes; the view's own selected state is left untouched.
        mItemStateView?.setImageResource(if (isSelected) {R.drawable.ic_selected} else {R.drawable.ic_unselected})
    }
}
