/*
 * Smooth scrolls to a position end with the target item aligned by its center, at a speed set by
 * screen density. Each smoothScrollToPosition call builds a new CenterSmoothScroller for the
 * target position and starts it through the layout manager.
 */
package com.obnevio.discoveryinxiang.ui

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import text2.ConstantUtils

/**
 * 自定义的LinearLayoutManager使得每次滑动的时候，item都能居中
 */
class CustomLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) : LinearLayoutManager(context, orientation, reverseLayout) {
    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        val scroller = CenterSmoothScroller(Evernote.getEvernoteApplicationContext())
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    private inner class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        // 目标位置与child中心点之间的偏移
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            // The result subtracts the child's center from the mapped box value. For example, a
            // child spanning 100 to 300 has its center at 100 + 200/2 = 200.
            return ConstantUtils.intLinearMap(boxEnd, boxStart, 2, boxStart) - (viewStart + (viewEnd - viewStart) / 2)

        }

        // 每像素滚动耗时 100/densityDpi 毫秒
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
            // At densityDpi 400 this is 0.25 ms per pixel, so 1000 px takes about 250 ms. Null
            // metrics divide by 1, which gives 100 ms per pixel.
            return 100f / (displayMetrics?.densityDpi ?: 1)
        }
    }
}
