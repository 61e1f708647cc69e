package com.obnevio.eldaren.viewmodel

import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.SolviraTreeNode

/**
 * Forwards the list it receives, with the bound node, to sortedInsertIndex.
 */
internal class SortedInsertIndexLambda(
    private val viewModel: SolviraTagViewModel,
    private val node: TreeNode<SolviraTreeNode>
) : (MutableList<TreeNode<SolviraTreeNode>>) -> Unit {
    override fun invoke(result: MutableList<TreeNode<SolviraTreeNode>>) {
        viewModel.sortedInsertIndex(node, result)
    }
}
