/*
 * Scrolls the tag dialog's tag list to the row for a letter touched on the side bar, assuming that
 * all rows share one height.
 */
package com.obnevio.eldaren.dialog

import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.widget.DLSideBar
import app.util.AppUtils

/**
 *右侧字母导航监听
 */
private class SideBarLetterListener(
        private val dialog: TagEditDialog
) : DLSideBar.OnLetterChangedListener {
    override fun onLetterChanged(letter: CharSequence) {
        val position = dialog.tagTreeAdapter.findPositionByLetter(letter)
        // With no items there is no row height to compute, so the touch is ignored.
        if (dialog.tagTreeAdapter.itemCount == 0) return
        val itemHeight = (dialog.findViewById<RecyclerView>(R.id.rv_label)!!.bottom - dialog.findViewById<RecyclerView>(R.id.rv_label)!!.top) / dialog.tagTreeAdapter.itemCount
        // The target scroll is title bottom + 16 dp + row height × position. E.g. 100 + 48 + 40 ×
        // 5 = 348 px with 16 dp = 48 px. This is the inverse of the row index computed in
        // TagsScrollSyncListener.
        dialog.findViewById<NestedScrollView>(R.id.nsv_my_tags)!!.scrollY = dialog.findViewById<TextView>(R.id.tv_my_tags_title)!!.bottom + itemHeight * position + UiUtils.dpToPx(16)
        AppUtils.logInfo("setOnTouchingLetterChangedListener position=$position")
    }

}
