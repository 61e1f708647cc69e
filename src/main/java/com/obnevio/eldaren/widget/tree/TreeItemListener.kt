/*
 * Receives child click and long-click callbacks, plus the scroll start and end that the adapter's
 * collapse and expand forward.
 */
package com.obnevio.eldaren.widget.tree

import android.view.View

interface TreeItemListener<T : TreeItem> {
    fun onScrollStart()
    fun onChildClick(view: View, node: TreeNode<T>, position: Int)
    fun onChildLongClick(view: View, node: TreeNode<T>, position: Int)
    fun onScrollEnd()
}
