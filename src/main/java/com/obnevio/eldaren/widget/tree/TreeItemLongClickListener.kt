/*
 * Handles a long click on a tree row: unless the node has a locked ancestor, it toggles the node
 * when it is expanded and then asks the adapter's move listener to start a drag for the holder.
 */
package com.obnevio.eldaren.widget.tree

import android.view.View

internal class TreeItemLongClickListener<T : TreeItem>(
    private val adapter: TreeRecyclerAdapter<T>,
    private val node: TreeNode<T>, private val position: Int, private val holder: BaseTreeViewHolder<T>)
    : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        if (!node.hasLockedAncestor()) {
            if (node.isExpanded()) {
                TreeRecyclerAdapter.toggleNode(adapter, node, position, holder)
            }
            TreeRecyclerAdapter.getMoveListener(adapter)?.onDragStart(holder)
        }
        // The item listener is told in every case, even when no drag starts, and gets the holder's
        // current bindingAdapterPosition rather than the position captured at construction.
        adapter.getItemListener()?.onChildLongClick(holder.itemView, node, holder.bindingAdapterPosition)
        return true
    }
}
