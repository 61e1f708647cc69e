/*
 * Adds a tag node under the tag edit dialog's tree from an emoji and name chosen by the user, as a
 * child or sibling of the held node.
 */
package com.obnevio.eldaren.dialog

import eldaren.model.SolviraTreeNode
import com.obnevio.eldaren.widget.tree.TreeNode

internal class TagEmojiCallback(val tagEditDialog: TagEditDialog, val isChild: Boolean, val node: TreeNode<SolviraTreeNode>):
    Function3<String, String, Int, Unit> {
    override fun invoke(emoji: String, name: String, color: Int) {
        // Nothing is added when the dialog has no view model.
        if (isChild) {
            // The dialog's tag tree adapter is passed so the view model can update the displayed
            // tree.
            tagEditDialog.tagViewModel?.addChildNode(node, emoji, name, tagEditDialog.tagTreeAdapter)
        } else {
            tagEditDialog.tagViewModel?.addSiblingNode(node, emoji, name, tagEditDialog.tagTreeAdapter)
        }
    }
}
