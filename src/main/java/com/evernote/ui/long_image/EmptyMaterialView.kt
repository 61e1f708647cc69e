package com.evernote.ui.long_image

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.obnevio.eldaren.R

/**
 * List item for "no material" (for example no theme): the theme item's frame without a thumbnail,
 * showing only the selection mark and the VIP badge.
 */
class EmptyMaterialView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.long_image_preview_theme_item, this)
        findViewById<View>(R.id.loading).visibility = View.GONE
        findViewById<View>(R.id.download).visibility = View.GONE
        findViewById<View>(R.id.gray_background).visibility = View.GONE
        findViewById<View>(R.id.selected).visibility = View.GONE
    }

    fun setVipBadge(show: Boolean) {
        findViewById<View>(R.id.vip_badge).visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        findViewById<View>(R.id.selected)?.visibility = if (selected) View.VISIBLE else View.GONE
    }
}
