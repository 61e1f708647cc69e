/*
 * Does nothing on click, so the bottom strip swallows taps instead of dismissing.
 */
package com.obnevio.eldaren.share

import android.view.View

/**
 * 阻止底部区域点击事件穿透的静态监听器
 */
internal object BottomBorderClickListener : View.OnClickListener {
    override fun onClick(view: View?) {}
}
