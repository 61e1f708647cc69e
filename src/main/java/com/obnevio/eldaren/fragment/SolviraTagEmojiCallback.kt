package com.obnevio.eldaren.fragment

import eldaren.model.SolviraTreeNode
import com.obnevio.eldaren.widget.tree.TreeNode

internal class SolviraTagEmojiCallback(
    private val fragment: SolviraTagFragment,
    private val node: TreeNode<SolviraTreeNode>,
    private val position: Int
) : (String, String, Int) -> Unit {

    /**
     * The rename dialog hands back the emoji it finds at the start of its field, which it started
     * as the tag's emoji and name, and the name after it (the whole field when it finds none): the
     * tag keeps its own emoji and takes the name, less that emoji, as its name.
     * The position argument is ignored; the one captured at construction is passed instead.
     */
    override fun invoke(fieldEmoji: String, text: String, position: Int) {
        val emoji = node.data?.nodeEmoji() ?: ""
        fragment.viewModel.renameNode(
            node,
            fragment.tagAdapter,
            this@SolviraTagEmojiCallback.position,
            emoji,
            text.removePrefix(emoji)
        )
    }
}
