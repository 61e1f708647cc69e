/*
 * Pushes each emitted tag tree list into the adapter, then posts whether the list came out empty.
 */
package com.obnevio.eldaren.dialog

import androidx.lifecycle.Observer
import eldaren.model.SolviraTreeNode
import com.obnevio.eldaren.widget.tree.TreeNode

internal class TagListObserver<T : MutableList<TreeNode<SolviraTreeNode>>>(private val dialog: TagEditDialog) : Observer<T> {
    override fun onChanged(result: T) {
        dialog.tagTreeAdapter.setNodes(result)
        // postValue also works off the main thread; nothing is posted when tagViewModel is null.
        dialog.tagViewModel?.loadingState?.postValue(dialog.tagTreeAdapter.itemCount <= 0)
    }
}
