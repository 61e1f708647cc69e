package com.evernote.ui.note

import androidx.recyclerview.widget.RecyclerView

/**
 * Draws children from last to first. With 4 children, pass 0 draws child 3, so the first child
 * ends up on top.
 */
internal object ReverseDrawingOrder : RecyclerView.ChildDrawingOrderCallback {
    override fun onGetChildDrawingOrder(childCount: Int, i: Int): Int {
        return childCount - i - 1
    }
}
