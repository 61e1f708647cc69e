/*
 * RecyclerView asks for each child's offsets, and only the bottom edge is set.
 */
package com.obnevio.eldaren.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves [space] pixels below every item except the last.
 */
class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view with NO_POSITION gets no space; with 3 items, 0 and 1 get space and 2 none.
        outRect.bottom = if (position != RecyclerView.NO_POSITION && position < state.itemCount - 1) space else 0
    }
}
