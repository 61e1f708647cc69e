/*
 * Adds a tag node under the edit-tag dialog's tree from an emoji and name chosen by the user, as a
 * child or sibling of the held node.
 */
package com.obnevio.eldaren.dialog

import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.SolviraTreeNode

internal class NestedTagEmojiCallback(val editTagDialog: EditTagDialogLauncher.EditTagDialog, val isChild: Boolean, val node: TreeNode<SolviraTreeNode>):
    Function3<String, String, Int, Unit> {
    override fun invoke(emoji: String, name: String, color: Int) {
        // Nothing is added when the dialog has no view model.
        if (isChild) {
            // The dialog's tree adapter is passed so the view model can update the displayed tree.
            editTagDialog.tagViewModel?.addChildNode(node, emoji, name, editTagDialog.treeAdapter)
        } else {
            editTagDialog.tagViewModel?.addSiblingNode(node, emoji, name, editTagDialog.treeAdapter)
        }
    }
}
