package com.obnevio.eldaren.widget.tree

import android.view.View

/**
 * Events of a tag tree list: row taps and long taps, nodes expanded, collapsed or clicked (eleId
 * is the id of the view tapped in the row), scrolling that ended and data that changed. Every
 * event has an empty default, so a listener overrides only the ones it needs.
 */
interface TreeEventListener<T : TreeItem> {
    fun onItemClick(holder: View, data: TreeNode<T>, position: Int) {}

    fun onItemLongClick(holder: View, data: TreeNode<T>, position: Int) {}

    fun onNodeClicked(data: TreeNode<T>, eleId: Int, position: Int) {}

    fun onNodeExpanded(data: TreeNode<T>, position: Int) {}

    fun onNodeCollapsed(data: TreeNode<T>, position: Int) {}

    fun onScrollEnd() {}

    fun onDataChanged() {}
}
