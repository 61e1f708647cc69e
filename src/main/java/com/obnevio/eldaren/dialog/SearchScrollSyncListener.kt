/*
 * Keeps the letter side bar in step with scrolling of the tag list in the edit-tag dialog. On each
 * scroll it estimates one uniform row height from the label list's height and item count. It then
 * turns the scroll offset below the title into a row index for the dialog. Finally it pushes the
 * side bar down by that same offset so the bar stays in view.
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
internal class SearchScrollSyncListener(
        private val dialog: EditTagDialogLauncher.EditTagDialog
) : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(view: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        //itemHeight 每个item的高度  = rv_label的总高度 / labelAdapter的item总数
        if (dialog.treeAdapter.itemCount == 0) return
        // All rows are assumed to share one height: e.g. a 1200 px list with 30 items gives 40 px
        // per row, and integer division truncates.
        val itemHeight = (dialog.findViewById<RecyclerView>(R.id.rv_label)!!.bottom - dialog.findViewById<RecyclerView>(R.id.rv_label)!!.top) / dialog.treeAdapter.itemCount
        // A list shorter in pixels than its item count gives a zero height; returning here avoids
        // dividing by zero below.
        if (itemHeight == 0) return
        val scrollViewHeight: Int = dialog.findViewById<NestedScrollView>(R.id.nsv_my_tags)!!.bottom - dialog.findViewById<NestedScrollView>(R.id.nsv_my_tags)!!.top
        // The offset is measured from the title's bottom plus 16 dp of spacing. E.g. scrollY 900,
        // title bottom 100, 16 dp = 48 px and 40 px rows give (900 - 100 - 48) / 40 = 18. While
        // the title is still visible, the result can be zero or negative.
        val scrollPosition: Int = (scrollY - dialog.findViewById<TextView>(R.id.tv_my_tags_title)!!.bottom - UiUtils.dpToPx(16)) / itemHeight
        AppUtils.logInfo("setOnScrollChangeListener labelAdapter.itemCount=${dialog.treeAdapter.itemCount}" +
                " rv_label.top=${dialog.findViewById<RecyclerView>(R.id.rv_label)!!.top} rv_label.bottom=${dialog.findViewById<RecyclerView>(R.id.rv_label)!!.bottom} " +
                " itemHeight=$itemHeight  scrollPosition=$scrollPosition" +
                "  scrollViewHeight=$scrollViewHeight  scrollY=$scrollY")
        dialog.onLabelScrolled(scrollPosition)
        val sideBar = dialog.findViewById<DLSideBar>(R.id.side_bar)!!
        val sideBarLayoutParams = sideBar.layoutParams as ConstraintLayout.LayoutParams
        var marginTop = scrollY - dialog.findViewById<TextView>(R.id.tv_my_tags_title)!!.bottom - UiUtils.dpToPx(16)
        // The margin is clamped so the side bar never gets a negative top margin while the title
        // area is still scrolled into view.
        if (marginTop < 0) {
            marginTop = 0
        }
        sideBarLayoutParams.topMargin = marginTop
        // Reassigning layoutParams makes the view lay out again with the new margin.
        sideBar.layoutParams = sideBarLayoutParams

    }

}
