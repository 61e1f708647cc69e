package com.obnevio.eldaren.viewmodel

import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.evernote.android.room.entity.SolviraTag
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.adapter.TagTreeAdapter
import com.obnevio.eldaren.bean.LabelItemBean
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.widget.tree.TreeItem
import com.obnevio.eldaren.widget.tree.TreeNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import eldaren.model.SolviraTreeNode

class SolviraTagViewModel {

    val positionLiveData: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }

    val firstLetters: MutableLiveData<List<Char>> by lazy { MutableLiveData<List<Char>>() }

    suspend fun locationNode(
        adapter: TagTreeAdapter,
        nodeId: Long,
        parentId: Long,
        rootNodeId: Long
    ) {
        //不需要手动打开树，先从当前位置直接找，如果找到了就直接结束
        if (findNodeIndexByTagId(adapter, nodeId)) return

        //找不到可能需要手动展开树，看下对应父节点是否存在
        //存在找到父节点，看下是否下面已经打开过直接展开父节点，没有就异步加载子节点
        val nodes = adapter.getNodes2()
        // Parents under a locked ancestor are skipped, so such targets fall through to the
        // level-by-level loading below.
        val findParent = nodes.firstOrNull { it.id == parentId && !it.hasLockedAncestor() }
        if (findParent != null) {
            if (findParent.sortIndex == 0) {
                adapter.expandNode(findParent)
                findNodeIndexByTagId(adapter, nodeId)
                return
            } else {
                expandNode(findParent, adapter) {
                    adapter.expandNode(findParent)
                    findNodeIndexByTagId(adapter, nodeId)
                }
                return
            }
        }

        //找不到父节点，需要一层层展开直到找到目标节点位置
        //打开本级和目标及之间的节点，然后再次重试
        val tags = mutableListOf<SolviraTag>()
        // The tags list is filled as a side effect on the IO thread. It is read only after
        // withContext returns.
        val childrenMap = withContext(Dispatchers.IO) {
            //打开中间每个级别的数据
            collectMiddleLevelTagMap(tags, rootNodeId, parentId, nodes)
        }

        //每个级别数据更新到当前UI模型中
        tags.forEach { tag ->
            val updateNodes = nodes.filter { it.id == tag.tagId }
            // Several nodes may share one tag id, so every match gets the new children.
            updateNodes.forEach {
                //每个节点都存在有旧数据，需要全量清理后，覆盖为新的数据
                it.children.clear()

                // A tag with no entry in the map ends up with no children.
                val children = childrenMap[tag.tagId]?.map { childData ->
                    TreeNode<TreeItem>().apply {
                        data = LabelItemBean().apply {
                            data = childData
                        }
                        parent = it
                    }
                } ?: mutableListOf()
                it.children.addAll(children)
                it.sortIndex = 0
                if (!it.isExpanded && !it.hasLockedAncestor()) {
                    adapter.expandNode(it)
                }
            }
        }

        //最后再尝试一次
        findNodeIndexByTagId(adapter, nodeId)
    }

    suspend fun modifyNodeLevel(
        changedNode: TreeNode<TreeItem>,
        parentNode: TreeNode<TreeItem>?,
        adapter: TagTreeAdapter
    ) {
        val result = withContext(Dispatchers.IO) {
            // A node without a SolviraTag counts as a failed move, so the snapshot is restored.
            val solviraTag = (changedNode.data as SolviraTreeNode<*>?)?.originData as SolviraTag?
                ?: return@withContext false
            // A null parent moves the tag to the top level, with parentId and rootId both 0.
            val parentId = parentNode?.id ?: 0L
            val rootId =
                ((parentNode?.data as SolviraTreeNode<*>?)?.originData as SolviraTag?)?.rootId ?: 0L
            val response = repository.changeTagLevel(solviraTag, parentId, rootId)
            responseLiveData.postValue(response)
            response.isSuccess()
        }
        if (result) {
            //先从老位置移除
            changedNode.parent?.let { oldParent ->
                oldParent.children.remove(changedNode)
                val childCount = oldParent.children.size
                ((oldParent.data as SolviraTreeNode<*>?)?.originData as SolviraTag?)?.childCount = childCount
                //老节点没有子节点，需要收起来
                if (childCount == 0) {
                    oldParent.isExpanded = false
                }
                // This position is read after the child is removed, so the refresh shows the new
                // child count and expanded state.
                val oldParentRealPosition = adapter.getNodes2().indexOf(oldParent)
                adapter.refreshPositions(listOf(oldParentRealPosition))
            }


            //再添加到新位置
            adapter.attachNode(changedNode, parentNode)

            launchLoadTertiary()
            //更新字母
            postFirstLetters(adapter)

            EldarenTracker.sendEvent("tagtree", "tagtree_move_success", null)
        } else {
            // The move was already shown in the UI, so a failed request rolls it back.
            adapter.restoreSnapshot()
        }
    }

    suspend fun removeNode(node: TreeNode<TreeItem>, adapter: TagTreeAdapter) {
        var collectionLabel = (node.data as? LabelItemBean)?.data ?: return
        val result = withContext(Dispatchers.IO) {
            repository.deleteTag(collectionLabel)
        }
        if (result.isSuccess()) {
            adapter.removeNode(node) {
                (it.data?.originData as SolviraTag?)?.childCount = it.children.size
            }
            launchLoadTertiary()
            postFirstLetters(adapter)
            // Loading is flagged true once no items are left.
            loadingState.postValue(adapter.getItemCount() <= 0)
        } else {
            ToastUtils.showText(result.status?.message, Toast.LENGTH_LONG)
        }
    }
}
