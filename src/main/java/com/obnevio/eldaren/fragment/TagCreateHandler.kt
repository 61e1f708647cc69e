package com.obnevio.eldaren.fragment

import eldaren.model.SolviraTreeNode
import com.obnevio.eldaren.widget.tree.TreeNode

/**
 * Takes the new-tag dialog's result (label, title, operate code): adds the tag as a child of node
 * when isChild, otherwise beside node, in its sorted row (at the top level when node holds no
 * tag, as the tab's + passes it). Nothing happens without a node.
 */
internal class TagCreateHandler(
    private val fragment: SolviraTagFragment,
    private val isChild: Boolean,
    private val node: TreeNode<SolviraTreeNode>?
) : (String, String, Int) -> Unit {

    override fun invoke(label: String, title: String, operateKey: Int) {
        val node = node ?: return
        if (isChild) {
            fragment.viewModel.addChildNode(node, label, title, fragment.tagAdapter)
        } else {
            fragment.viewModel.addSiblingNode(node, label, title, fragment.tagAdapter)
        }
    }
}
