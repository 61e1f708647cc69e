package com.obnevio.eldaren.fragment

import eldaren.model.SolviraTreeNode
import com.obnevio.eldaren.widget.tree.TreeNode

internal class SolviraTagEmojiCallback(
    private val fragment: SolviraTagFragment,
    private val node: TreeNode<SolviraTreeNode>,
    private val position: Int
) : (String, String, Int) -> Unit {

    /**
     * The position argument is ignored; the one captured at construction is passed instead.
     */
    override fun invoke(emoji: String, name: String, position: Int) {
        fragment.viewModel.renameNode(
            node,
            fragment.tagAdapter,
            this@SolviraTagEmojiCallback.position,
            emoji,
            name
        )
    }
}
