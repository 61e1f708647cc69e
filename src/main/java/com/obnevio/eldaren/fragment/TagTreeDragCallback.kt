/*
 * Links tree drag events to the tag fragment. A drag start is handed to the ItemTouchHelper. A
 * parent change is passed, along with the fragment's adapter, to the view model's swapNodes.
 */
package com.obnevio.eldaren.fragment

import androidx.recyclerview.widget.ItemTouchHelper
import com.obnevio.eldaren.widget.tree.BaseTreeViewHolder
import com.obnevio.eldaren.widget.tree.TreeMoveListener
import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.SolviraTreeNode

/**
 * 目录树监听，拖气变更操作父标签
 */
class TagTreeDragCallback(
    private val fragment: SolviraTagFragment,
    private val itemTouchHelper: ItemTouchHelper
) : TreeMoveListener<SolviraTreeNode> {

    /**
     * 父标签发生变化
     */
    override fun onNodeParentChanged(
        node: TreeNode<SolviraTreeNode>,
        parent: TreeNode<SolviraTreeNode>?
    ) {
        // parent may be null and is passed on unchanged.
        fragment.viewModel.swapNodes(node, parent, fragment.tagAdapter)
    }

    override fun onDragStart(viewHolder: BaseTreeViewHolder<SolviraTreeNode>) {
        itemTouchHelper.startDrag(viewHolder)
    }
}
