/*
 * Wraps a lookup of nodeId through findNodeIndexByTagId as a function of a node list, matching the
 * afterEvent parameter of loadChildrenNode so the lookup runs once children are loaded.
 */
package com.obnevio.eldaren.viewmodel

import com.obnevio.eldaren.adapter.TagTreeAdapter
import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.SolviraTreeNode

internal class LocateNodeCallback(
    private val viewModel: SolviraTagViewModel,
    private val adapter: TagTreeAdapter,
    private val nodeId: Long,
    private val parentNode: TreeNode<SolviraTreeNode>
) : (MutableList<TreeNode<SolviraTreeNode>>) -> Unit {
    override fun invoke(result: MutableList<TreeNode<SolviraTreeNode>>) {
        viewModel.findNodeIndexByTagId(adapter, nodeId)
    }
}
