/*
 * Reads a parent's children from tagStore and wraps each one in a new TreeNode. The node's data is
 * a LabelItemBean holding the tag, and its parent is the given node. An empty query result yields
 * an empty list.
 */
package com.obnevio.eldaren.viewmodel

import com.obnevio.eldaren.bean.LabelItemBean
import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.SolviraTreeNode

internal suspend fun SolviraTagViewModel.loadChildrenList(
    parentNode: TreeNode<SolviraTreeNode>
): MutableList<TreeNode<SolviraTreeNode>> {
    val list = tagStore.getChildrenByParentId(parentNode.id, 1)
    return mutableListOf<TreeNode<SolviraTreeNode>>().apply {
        list.forEach {
            add(
                TreeNode<SolviraTreeNode>().apply {
                    data = LabelItemBean().apply { data = it }
                    parent = parentNode
                }
            )
        }
    }
}
