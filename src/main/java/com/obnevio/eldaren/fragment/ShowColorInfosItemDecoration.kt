/*
 * Sets only the right inset of every child to zero and leaves the other sides of outRect as they
 * were passed in.
 */
package com.obnevio.eldaren.fragment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ShowColorInfosItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemPosition = parent.getChildAdapterPosition(view)
        outRect.right = 0
    }
}
