package com.obnevio.eldaren.dialog

import androidx.lifecycle.Observer
import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.SolviraTreeNode

/**
 * Puts each new tag tree into the dialog's tree adapter; the loading state is true exactly when the
 * adapter has no rows afterwards.
 */
internal class TagTreeListObserver(
    private val dialog: EditTagDialogLauncher.EditTagDialog
) : Observer<List<TreeNode<SolviraTreeNode>>?> {
    override fun onChanged(value: List<TreeNode<SolviraTreeNode>>?) {
        dialog.treeAdapter.setNodes(value.orEmpty())
        dialog.tagViewModel?.loadingState?.postValue(dialog.treeAdapter.itemCount <= 0)
    }
}
