/*
 * Walks the tag path that tagStore returns between nodeId and rootNodeId. It maps each tag id on
 * that path to a mutable copy of its children, and appends every path tag except nodeId itself to
 * the caller's parentList.
 */
package com.obnevio.eldaren.viewmodel

import com.evernote.android.room.entity.SolviraTag
import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.SolviraTreeNode

internal suspend fun SolviraTagViewModel.locateChildren(
    nodeId: Long,
    rootNodeId: Long,
    parentList: MutableList<SolviraTag>,
    rootNodeData: MutableList<TreeNode<SolviraTreeNode>>
): MutableMap<Long, MutableList<SolviraTag>?> {
    val map = HashMap<Long, MutableList<SolviraTag>?>()
    val result = tagStore.getPathToTag(nodeId, rootNodeId).toMutableList()
    result.forEach { tag ->
        val childList =
            tagStore.getChildrenByParentId(tag.tagId, 1)
        map[tag.tagId] = childList.toMutableList()
        if (tag.tagId != nodeId) {
            parentList.add(tag)
        }
    }
    return map
}
