package com.obnevio.eldaren.fragment

import eldaren.model.SolviraTreeNode
import com.obnevio.eldaren.widget.tree.TreeNode

/**
 * Takes the new-tag dialog's result (label, title, operate code): renames node when isEdit,
 * otherwise adds the tag as a child of node, or at the top level, in its sorted row, when node
 * holds no tag (the tab's + passes such a node). Nothing happens without a node.
 */
internal class TagCreateHandler(
    private val fragment: SolviraTagFragment,
    private val isEdit: Boolean,
    private val node: TreeNode<SolviraTreeNode>?
) : (String, String, Int) -> Unit {

    override fun invoke(label: String, title: String, operateKey: Int) {
        val node = node ?: return
        if (isEdit) {
            fragment.viewModel.renameNode(node, fragment.tagAdapter, fragment.tagAdapter.nodes2.indexOf(node), label, title)
        } else if (node.data == null) {
            fragment.viewModel.addSiblingNode(node, label, title, fragment.tagAdapter)
        } else {
            fragment.viewModel.addChildNode(node, label, title, fragment.tagAdapter)
        }
    }
}
