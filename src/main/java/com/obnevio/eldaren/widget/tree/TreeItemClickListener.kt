/*
 * Passes a click to the adapter's item listener, if one is set, with the holder's itemView, the
 * node and the position fixed when this listener was built.
 */
package com.obnevio.eldaren.widget.tree

import android.view.View

internal class TreeItemClickListener<T : TreeItem>(val adapter: TreeRecyclerAdapter<T>, val holder: BaseTreeViewHolder<T>, val node: TreeNode<T>, val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.getItemListener()?.onChildClick(holder.itemView, node, position)
    }
}
