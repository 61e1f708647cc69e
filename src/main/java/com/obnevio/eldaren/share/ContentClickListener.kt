/*
 * Does nothing on click, so the card area swallows taps instead of dismissing.
 */
package com.obnevio.eldaren.share

import android.view.View

/**
 * 阻止卡片区域点击事件穿透的静态监听器
 */
internal object ContentClickListener : View.OnClickListener {
    override fun onClick(view: View?) {}
}
