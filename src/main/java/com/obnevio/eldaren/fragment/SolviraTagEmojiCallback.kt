package com.obnevio.eldaren.fragment

import com.obnevio.eldaren.widget.tree.TreeNode

internal class SolviraTagEmojiCallback(
    private val fragment: SolviraTagFragment,
    private val node: TreeNode<*>,
    private val position: Int
) : (String, String, Int) -> Unit {

    /**
     * The position argument is ignored; the one captured at construction is passed instead.
     */
    override fun invoke(emoji: String, name: String, position: Int) {
        fragment.viewModelOf.updateTagEmoji(
            node,
            fragment.tagAdapterOf,
            this@SolviraTagEmojiCallback.position,
            emoji,
            name
        )
    }
}
