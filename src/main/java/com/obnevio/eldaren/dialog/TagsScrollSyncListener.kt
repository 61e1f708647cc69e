/*
 * Syncs the letter side bar with scrolling of the tag list in the tag edit dialog. Each scroll is
 * turned into a row index by dividing the offset below the title by an estimated uniform row
 * height, and that index is reported to the dialog. The same offset, clamped at zero, becomes the
 * side bar's top margin, so the bar moves down with the content.
 */
package com.obnevio.eldaren.dialog

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.widget.DLSideBar
import app.util.AppUtils

/**
 * 滚动变化监听器,滚动的标签的时候联动显示右侧的字母导航
 */
internal class TagsScrollSyncListener(
        private val dialog: TagEditDialog
) : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(view: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // An empty adapter would turn the row height into a division by zero, so scrolling does
        // nothing in that case.
        if (dialog.tagTreeAdapter.itemCount == 0) {
            return
        }
        //itemHeight 每个item的高度  = rv_label的总高度 / labelAdapter的item总数
        val itemHeight = (dialog.findViewById<RecyclerView>(R.id.rv_label)!!.bottom - dialog.findViewById<RecyclerView>(R.id.rv_label)!!.top) / dialog.tagTreeAdapter.itemCount
        // Row height is the label list's height split evenly over its items, e.g. 900 px / 45
        // items = 20 px. A list shorter in pixels than its item count truncates to 0 and returns
        // here.
        if (itemHeight == 0) return
        val scrollViewHeight: Int = dialog.findViewById<NestedScrollView>(R.id.nsv_my_tags)!!.bottom - dialog.findViewById<NestedScrollView>(R.id.nsv_my_tags)!!.top
        // E.g. scrollY 600, title bottom 80, 16 dp = 48 px and 20 px rows give (600 - 80 - 48) /
        // 20 = 23. The result is zero or negative while the title area is still visible.
        val scrollPosition: Int = (scrollY - dialog.findViewById<TextView>(R.id.tv_my_tags_title)!!.bottom - UiUtils.dpToPx(16)) / itemHeight
        AppUtils.logInfo("setOnScrollChangeListener labelAdapter.itemCount=${dialog.tagTreeAdapter.itemCount}" +
                " rv_label.top=${dialog.findViewById<RecyclerView>(R.id.rv_label)!!.top} rv_label.bottom=${dialog.findViewById<RecyclerView>(R.id.rv_label)!!.bottom} " +
                " itemHeight=$itemHeight  scrollPosition=$scrollPosition" +
                "  scrollViewHeight=$scrollViewHeight  scrollY=$scrollY")
        dialog.onLabelScrolled(scrollPosition)
        val sideBar = dialog.findViewById<DLSideBar>(R.id.side_bar)!!
        val sideBarLayoutParams = sideBar.layoutParams as ConstraintLayout.LayoutParams
        var marginTop = scrollY - dialog.findViewById<TextView>(R.id.tv_my_tags_title)!!.bottom - UiUtils.dpToPx(16)
        // The clamp keeps the side bar at its layout position until the list has scrolled past the
        // title and spacing.
        if (marginTop < 0) {
            marginTop = 0
        }
        sideBarLayoutParams.topMargin = marginTop
        // Setting layoutParams again is what applies the changed margin to the view.
        sideBar.layoutParams = sideBarLayoutParams
    }

}
