package com.obnevio.eldaren.dialog

import com.obnevio.eldaren.dialog.EditTagDialogLauncher.EditTagDialog
import com.obnevio.eldaren.widget.tree.TreeExpandListener
import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.SolviraTreeNode

/**
 * Expand events of the tag tree in [EditTagDialog]: a node whose children are not loaded yet has
 * them loaded through the tag view model; plain expand and collapse need nothing more.
 */
internal class EditTagTreeExpandListener(private val dialog: EditTagDialog) : TreeExpandListener<SolviraTreeNode> {

    override fun onNodeExpandBlocked(node: TreeNode<SolviraTreeNode>, position: Int, sortIndex: Int) {
        dialog.tagViewModel?.expandNode(node, dialog.treeAdapter, null)
    }

    override fun onNodeExpanded(node: TreeNode<SolviraTreeNode>, position: Int) = Unit

    override fun onNodeCollapsed(node: TreeNode<SolviraTreeNode>, position: Int) = Unit
}
