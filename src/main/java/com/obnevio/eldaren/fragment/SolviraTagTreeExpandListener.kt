/*
 * Reacts to expansion events in the tag tree. Only a blocked expansion does anything: it asks the
 * view model to expand that node into the fragment's tag adapter.
 */
package com.obnevio.eldaren.fragment

import com.obnevio.eldaren.widget.tree.TreeExpandListener
import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.SolviraTreeNode

class SolviraTagTreeExpandListener internal constructor(private val fragment: SolviraTagFragment) : TreeExpandListener<SolviraTreeNode> {
    override fun onNodeExpandBlocked(node: TreeNode<SolviraTreeNode>, x: Int, y: Int) {
        // The tap coordinates are not passed on, and the third argument is null.
        fragment.viewModel.expandNode(node, fragment.tagAdapter, null)
    }

    override fun onNodeExpanded(node: TreeNode<SolviraTreeNode>, position: Int) {
    }

    override fun onNodeCollapsed(node: TreeNode<SolviraTreeNode>, position: Int) {
    }

}
