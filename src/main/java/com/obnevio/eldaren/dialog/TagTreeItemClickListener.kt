package com.obnevio.eldaren.dialog

import com.obnevio.eldaren.dialog.EditTagDialogLauncher.EditTagDialog
import android.view.View
import com.obnevio.eldaren.widget.tree.TreeItemListener
import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.SolviraTreeNode

/**
 * A [TreeItemListener] implementation for dealing with the tag tree item clicks events in [EditTagDialog].
 */
class TagTreeItemClickListener(private val dialog: EditTagDialog) : TreeItemListener<SolviraTreeNode> {

    override fun onChildClick(view: View, data: TreeNode<SolviraTreeNode>, position: Int) {
        // Nodes without data or without a title are ignored.
        val dataItem = data.data ?: return
        val tagName = dataItem.nodeTitle() ?: return
        // Toggles the tag by name: an already selected tag is removed, otherwise it is added. If
        // no record matches, nothing is removed.
        // The selection the dialog checks and removes from is addedTags (addedTagRecords is only the starting list).
        if (dialog.containsTagName(tagName)) {
            dialog.addedTags.find {
                it.matchesName(tagName)
            }?.let { removedRecord ->
                dialog.removeTag(removedRecord)
            }
        } else {
            dialog.addTagByName(tagName)
        }
    }

    override fun onChildLongClick(view: View, data: TreeNode<SolviraTreeNode>, position: Int) {
        // do nothing
    }

    override fun onScrollStart() {
        // do nothing
    }

    override fun onScrollEnd() {
        // do nothing
    }
}
