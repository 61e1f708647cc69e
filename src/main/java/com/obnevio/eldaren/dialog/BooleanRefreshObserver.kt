/*
 * Reacts to a LiveData flag: when it turns true, it opens the dialog's new-tag dialog with an
 * empty tree node and sets the loading flag back to false.
 */
package com.obnevio.eldaren.dialog

import eldaren.model.SolviraTreeNode
import androidx.lifecycle.Observer
import com.obnevio.eldaren.widget.tree.TreeNode

internal class BooleanRefreshObserver(private val dialog: TagEditDialog) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val isNotEmpty = value as Boolean
        if (isNotEmpty) {
            val node = TreeNode<SolviraTreeNode>()
            dialog.showNewTagDialog(node, false)
            dialog.mainViewModel?.loadingLiveData?.value = false
        }
    }
}
