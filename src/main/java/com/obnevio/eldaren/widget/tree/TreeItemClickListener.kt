package com.obnevio.eldaren.widget.tree

import android.view.View

/**
 * Reports clicks with the node and position captured when this listener was created.
 */
internal class TreeItemClickListener(val adapter: TreeRecyclerAdapter, val holder: BaseTreeViewHolder, val node: TreeNode, val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.itemListener?.onChildClick(holder.itemView, node, position)
    }
}
