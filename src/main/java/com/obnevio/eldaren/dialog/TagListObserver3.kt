/*
 * Receives the tag tree nodes, hands them to the dialog's adapter and posts the loading state as
 * true when the adapter ends up with no items.
 */
package com.obnevio.eldaren.dialog

import androidx.lifecycle.Observer
import com.obnevio.eldaren.dialog.EditTagDialogLauncher.EditTagDialog
import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.SolviraTreeNode

internal class TagListObserver3 internal constructor(private val dialog: EditTagDialog) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val nodes = value as List<TreeNode<SolviraTreeNode>>
        val tagAdapter = dialog.treeAdapter
        tagAdapter.setNodesUnselectedFirst(nodes)
        dialog.tagViewModel?.loadingState?.postValue(tagAdapter.itemCount <= 0)
        // After a refresh request, one list update scrolls the list and side bar back to position
        // 0 and then clears the flag, so later updates keep their position.
        if (dialog.needsRefresh) {
            dialog.scrollLabelToPosition(0)
            dialog.onSideBarScrolled(0)
            dialog.needsRefresh = false
        }
    }
}
