/*
 * Creates a tag through nodeRepository on the IO dispatcher and mirrors it into the adapter. A
 * base node without a parent gets a new top-level node at the index SortedInsertIndexLambda picks.
 * Otherwise the tag is added under the parent and under each node that findNodesByTagId returns
 * for the parent's id. Failed responses, and successful ones that carry no tag, go to
 * responseLiveData.
 */
package com.obnevio.eldaren.viewmodel

import com.obnevio.eldaren.adapter.TagTreeAdapter
import com.obnevio.eldaren.bean.LabelItemBean
import com.obnevio.eldaren.bean.TagResponse
import com.obnevio.eldaren.widget.tree.TreeNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import eldaren.model.SolviraTreeNode

internal suspend fun SolviraTagViewModel.addNewNode(
    baseNode: TreeNode<SolviraTreeNode>,
    nodeName: String,
    nodeEmoji: String,
    adapter: TagTreeAdapter
) {
    // A base node without a parent sends 0 as the parent id.
    val parentId = baseNode.parent?.id ?: 0L
    val responseJson = withContext(Dispatchers.IO) {
        addNewNodeResponse(nodeName, nodeEmoji, parentId)
    }
    if (responseJson.isSuccess()) {
        val newTag = (responseJson.data as TagResponse?)?.tag
        if (newTag == null) {
            responseLiveData.postValue(responseJson)
        } else {
            if (baseNode.parent == null) {
                val articleNode =
                    TreeNode<SolviraTreeNode>().apply { data = LabelItemBean().apply { data = newTag } }
                adapter.addChildNode(
                    articleNode,
                    SortedInsertIndexLambda(this, articleNode)
                )
                postFirstLetters(adapter)
            } else {
                addTagNode(baseNode.parent!!, newTag, adapter)
                findNodesByTagId(
                    adapter,
                    baseNode.parent!!.id
                ).forEach { node ->
                    addTagNode(node, newTag, adapter)
                }
            }
            // loadingState is posted true only when the adapter holds no items after the insert.
            loadingState.postValue(adapter.itemCount <= 0)
        }
    } else {
        responseLiveData.postValue(responseJson)
    }
}
