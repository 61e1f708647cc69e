/*
 * Factory object that creates a new, empty LiveData per invocation, holding a list of tree nodes
 * that wrap SolviraTreeNode values.
 */
package com.obnevio.eldaren.viewmodel

import androidx.lifecycle.MutableLiveData
import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.SolviraTreeNode

internal object TagTreeLiveData : () -> MutableLiveData<List<TreeNode<SolviraTreeNode>>> {
  override fun invoke(): MutableLiveData<List<TreeNode<SolviraTreeNode>>>{
    return MutableLiveData<List<TreeNode<SolviraTreeNode>>>()
  }
}
