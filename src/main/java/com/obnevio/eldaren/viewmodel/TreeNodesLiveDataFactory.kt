/*
 * Supplies a new MutableLiveData for a list of tree nodes on each invocation; it holds no value
 * until one is set.
 */
package com.obnevio.eldaren.viewmodel

import androidx.lifecycle.MutableLiveData
import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.SolviraTreeNode

object TreeNodesLiveDataFactory : () -> MutableLiveData<List<TreeNode<SolviraTreeNode>>> {
    override fun invoke(): MutableLiveData<List<TreeNode<SolviraTreeNode>>> {
        return MutableLiveData<List<TreeNode<SolviraTreeNode>>>()
    }
}
