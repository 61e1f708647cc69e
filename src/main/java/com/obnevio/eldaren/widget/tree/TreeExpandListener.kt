/*
 * Callbacks from the adapter when a node expands, collapses, or is refused because its sortIndex
 * is not 0.
 */
package com.obnevio.eldaren.widget.tree

interface TreeExpandListener<T : TreeItem> {
    fun onNodeExpanded(node: TreeNode<T>, position: Int)
    fun onNodeExpandBlocked(node: TreeNode<T>, position: Int, sortIndex: Int)
    fun onNodeCollapsed(node: TreeNode<T>, position: Int)
}
