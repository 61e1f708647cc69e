package com.obnevio.eldaren.dialog

import androidx.lifecycle.Observer
import eldaren.model.SolviraTreeNode

internal class TagListObserver<T : MutableList<SolviraTreeNode>>(private val dialog: TagEditDialog) : Observer<T> {
    override fun onChanged(result: T) {
        dialog.tagTreeAdapter.setData(result)
        // Loading state is true exactly when the adapter has no items after the data is set.
        dialog.tagViewModel?.loadingState?.postValue(dialog.tagTreeAdapter.itemCount <= 0)
    }
}
