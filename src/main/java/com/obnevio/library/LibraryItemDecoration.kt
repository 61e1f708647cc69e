package com.obnevio.library

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * In grid mode (viewMode 1) each cell gets the leftover width as equal left and right margins;
 * the list mode has none.
 */
internal class LibraryItemDecoration(private val fragment: MyLibraryFragment, private val offset: Int) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (fragment.viewMode == 1) {
            outRect.left = offset
            outRect.right = offset
        } else {
            outRect.set(0, 0, 0, 0)
        }
    }
}
