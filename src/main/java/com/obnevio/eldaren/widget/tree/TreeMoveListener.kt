/*
 * Receives a dragged node's new parent, null meaning top level.
 */
package com.obnevio.eldaren.widget.tree

interface TreeMoveListener<T : TreeItem> {
    fun onNodeParentChanged(node: TreeNode<T>, newParent: TreeNode<T>?)
    fun onDragStart(holder: BaseTreeViewHolder<T>)
}
