/*
 * Click handler for a row's toggle view; it passes the node, position and holder captured at bind
 * time to the adapter's toggleNode.
 */
package com.obnevio.eldaren.widget.tree

import android.view.View

internal class NodeClickListener<T : TreeItem>(
    private val adapter: TreeRecyclerAdapter<T>,
    private val node: TreeNode<T>,
    private val position: Int,
    private val holder: BaseTreeViewHolder<T>
) : View.OnClickListener {

    override fun onClick(v: View) {
        TreeRecyclerAdapter.toggleNode(adapter, node, position, holder)
    }
}
