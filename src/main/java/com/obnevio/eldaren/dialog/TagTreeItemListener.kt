package com.obnevio.eldaren.dialog

import android.view.View
import com.obnevio.eldaren.widget.tree.TreeItemListener
import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.SolviraTreeNode

/**
 * A [TreeItemListener] implementation for dealing with the tag tree item clicks events in [TagEditDialog].
 */
class TagTreeItemListener(private val dialog: TagEditDialog) : TreeItemListener<SolviraTreeNode> {
    /**
     * Toggles the tag. Tags are matched by full path name, so a click on an already added tag
     * removes it.
     */
    override fun onChildClick(view: View, data: TreeNode<SolviraTreeNode>, position: Int) {
        val record = with(dialog) { data.tagRecord }
        val existsRecord = dialog.findAddedTag(record.fullName)
        if (existsRecord == null) {
            // Add newly the tag record
            dialog.addTagIfAbsent(record)
        } else {
            // Remove exists tag
            dialog.removeAddedTag(record)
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
