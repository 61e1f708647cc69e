/*
 * Loads a node's children on the IO dispatcher, installs them on the node, resets sortIndex,
 * expands the node in the adapter and then passes the new list to the optional callback.
 */
package com.obnevio.eldaren.viewmodel

import com.obnevio.eldaren.adapter.TagTreeAdapter
import com.obnevio.eldaren.widget.tree.TreeNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import eldaren.model.SolviraTreeNode

internal suspend fun SolviraTagViewModel.loadChildrenNode(
    node: TreeNode<SolviraTreeNode>,
    adapter: TagTreeAdapter,
    afterEvent: ((result: MutableList<TreeNode<SolviraTreeNode>>) -> Unit)?
) {
    val childList = withContext(Dispatchers.IO) {
        loadChildrenList(node)
    }
    // Clearing first means a repeated load replaces the children instead of appending duplicates.
    node.children.clear()
    node.children.addAll(childList)
    node.sortIndex = 0
    adapter.expandNode(node)
    afterEvent?.invoke(childList)
}
