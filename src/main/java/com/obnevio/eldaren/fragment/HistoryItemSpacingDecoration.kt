/*
 * Spaces RecyclerView rows with 21dp above every item and 20dp below only the last one.
 */
package com.obnevio.eldaren.fragment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.util.UiUtils

class HistoryItemSpacingDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        with(outRect) {
            val position = parent.getChildAdapterPosition(view)
            // Only the last item gets extra bottom space
            if (position == (parent.adapter?.itemCount ?: 0) - 1) {
                bottom = UiUtils.dpToPx(20)
            }
            else {
                // Every other row gets no bottom gap.
                bottom = 0
            }

            top = UiUtils.dpToPx(21)
        }
    }
}
