/*
 * Holds the tag-tree screen's state for a view that observes its LiveData fields. Coroutines
 * started on viewModelScope call the tag repositories on Dispatchers.IO. They then either post
 * results (tag list, top trees, index letters, selected index, raw responses) or change the
 * TagTreeAdapter's nodes after withContext returns. Moves and deletes reach the adapter only after
 * the server reports success; they then reload the top trees and repost the index letters, while a
 * failed move restores the adapter's snapshot. Nodes inside the locked top trees are kept apart
 * from the main tree by hasLockedAncestor checks throughout.
 */
package com.obnevio.eldaren.viewmodel

import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraRelationNode
import com.evernote.android.room.entity.SolviraTag
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.adapter.TagTreeAdapter
import com.obnevio.eldaren.bean.LabelItemBean
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.TagResponse
import com.obnevio.eldaren.bean.TopTagResponse
import com.obnevio.eldaren.dialog.ApiCallback
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository
import com.obnevio.eldaren.repository.SolviraListRepository
import com.obnevio.eldaren.repository.SolviraTagRepository
import com.obnevio.eldaren.repository.SolviraTagSyncService
import com.obnevio.eldaren.repository.network.body.CollectionItemCountWithoutTagRequest
import com.obnevio.eldaren.repository.network.body.CollectionItemCountWithoutTagResponse
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.widget.tree.TreeItem
import com.obnevio.eldaren.widget.tree.TreeNode
import eldaren.model.SolviraTreeNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.obnevio.eldaren.repository.db.SolviraTagDbRepository
import service.KollectionTagService

class SolviraTagViewModel : ViewModel() {

    val positionLiveData: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }

    val firstLetters: MutableLiveData<List<Char>> by lazy { MutableLiveData<List<Char>>() }

    /**
     * The shared local tag store from getOrCreate: fetchTopLabels writes the top trees' own tags
     * into it, and LabelListBuildTask reads tags back with fetchTags(1).
     */
    internal val tagStore: KollectionTagService by lazy { SolviraTagDbRepository.getOrCreate() }

    internal val nodeRepository by lazy { SolviraTagRepository() }

    internal val tagRepository by lazy { SolviraListRepository() }

    internal val netRepository by lazy { SolviraOperateNetRepository() }

    /**
     * None of the LiveData holders exist until first read, so observers and posters share whichever
     * instance that first read creates.
     */
    val tagTreeLiveData: MutableLiveData<List<TreeNode<SolviraTreeNode>>?> by lazy { MutableLiveData() }

    /**
     * Posted by publishTagTrees with one locked, read-only node per top tree, or null when the
     * response has no trees.
     */
    val topTreesLiveData: MutableLiveData<List<TreeNode<SolviraTreeNode>>?> by lazy { MutableLiveData() }

    /**
     * True means the tree is empty: requestLabels posts nodeList.isEmpty() and removeNode posts
     * whether the adapter has no rows left.
     */
    private val loadingLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData() }

    val successLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData() }

    // 标签选中索引控制
    val selectedIndexLiveData: MutableLiveData<Int> by lazy { MutableLiveData() }

    val nodeCountLiveData: MutableLiveData<Int> by lazy { MutableLiveData() }

    /**
     * Receives the response of every level change, and of failed add or rename requests, so the
     * view can report them.
     */
    val responseLiveData: MutableLiveData<ResponseJson<*>> by lazy { MutableLiveData() }

    /**
     * Index letters: requestLabels posts the distinct initials of all stored tags, and
     * postFirstLetters posts those of the adapter's current unlocked top-level nodes.
     */
    val letterLiveData: MutableLiveData<List<Char>> by lazy { MutableLiveData() }

    /**
     * Carries the count of collection items without a tag from requestItemCountWithoutTag, or 0
     * when that count is unavailable.
     */
    val scrollIndexLiveData: MutableLiveData<Int> by lazy { MutableLiveData() }

    val loadingState: MutableLiveData<Boolean>
        get() = loadingLiveData

    /**
     * Finds tag nodeId and posts its adapter index to selectedIndexLiveData in up to three tries.
     * It first searches the visible nodes, then expands parentId if that node is visible outside
     * the locked trees. Failing both, it loads every level between rootNodeId and the node on IO,
     * splices those levels into the tree and searches once more.
     */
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
        val nodes = adapter.nodes
        // Only an unlocked copy of the parent counts, matching the filter that
        // findNodeIndexByTagId applies to the target.
        val findParent = nodes.firstOrNull { it.id == parentId && !it.hasLockedAncestor() }
        if (findParent != null) {
            // The final branch sets sortIndex to 0 after filling a node's children, so such a node
            // is expanded in place. Any other node has its children loaded through expandNode, and
            // the search runs in the callback once they arrive.
            if (findParent.sortIndex == 0) {
                adapter.expandNode(findParent)
                findNodeIndexByTagId(adapter, nodeId)
                return
            } else {
                expandNode(findParent, adapter) {
                    adapter.expandNode(findParent)
                    findNodeIndexByTagId(adapter, nodeId)
                }
                // Returns before the load finishes; the selection is posted later from the
                // callback.
                return
            }
        }

        //找不到父节点，需要一层层展开直到找到目标节点位置
        //打开本级和目标及之间的节点，然后再次重试
        val tags = mutableListOf<SolviraTag>()
        // locateChildren receives a copy of the current node list, fills tags and returns the
        // children of those tags keyed by tag id.
        val childrenMap = withContext(Dispatchers.IO) {
            //打开中间每个级别的数据
            locateChildren(nodeId, rootNodeId, tags, nodes.toMutableList())
        }

        //每个级别数据更新到当前UI模型中
        tags.forEach { tag ->
            val updateNodes = nodes.filter { it.id == tag.tagId }
            // Every adapter node carrying the tag's id is refilled, but only nodes outside the
            // locked trees are expanded.
            updateNodes.forEach {
                //每个节点都存在有旧数据，需要全量清理后，覆盖为新的数据
                it.children.clear()

                // A tag with no entry in childrenMap ends up with an empty child list.
                val children = childrenMap[tag.tagId]?.map { childData ->
                    TreeNode<SolviraTreeNode>().apply {
                        data = LabelItemBean().apply {
                            data = childData
                        }
                        parent = it
                    }
                } ?: mutableListOf()
                it.children.addAll(children)
                // Set to 0 so later locationNode or addTagNode calls take the direct
                // adapter.expandNode path instead of loading again.
                it.sortIndex = 0
                if (!it.isExpanded && !it.hasLockedAncestor()) {
                    adapter.expandNode(it)
                }
            }
        }

        //最后再尝试一次
        findNodeIndexByTagId(adapter, nodeId)
    }

    /**
     * Moves changedNode under parentNode on the server, then mirrors the move in the adapter. A
     * null parentNode sends parent and root id 0. On failure, or when changedNode holds no
     * SolviraTag, adapter.restoreSnapshot() is called instead.
     */
    suspend fun modifyNodeLevel(
        changedNode: TreeNode<SolviraTreeNode>,
        parentNode: TreeNode<SolviraTreeNode>?,
        adapter: TagTreeAdapter
    ) {
        val result = withContext(Dispatchers.IO) {
            // A node without a SolviraTag counts as a failed move, so the snapshot is restored.
            val solviraTag = (changedNode.data as SolviraTreeNode?)?.getOriginData<SolviraTag>()
                ?: return@withContext false
            val parentId = parentNode?.id ?: 0L
            // The root id comes from the new parent's own tag; for example, a parent whose tag has
            // rootId 7 sends rootId 7 with the parent's id.
            val rootId =
                ((parentNode?.data as SolviraTreeNode?)?.getOriginData<SolviraTag>())?.rootId ?: 0L
            val response = nodeRepository.changeTagLevel(solviraTag, parentId, rootId)
            // Posted for every attempt, success or not, from the IO dispatcher, which postValue
            // permits.
            responseLiveData.postValue(response)
            response.isSuccess()
        }
        if (result) {
            //先从老位置移除
            changedNode.parent?.let { oldParent ->
                oldParent.children.remove(changedNode)
                // The old parent's stored childCount follows its list; for example, a parent left
                // with 2 of 3 children records 2, and one left with 0 is also collapsed.
                val childCount = oldParent.children.size
                ((oldParent.data as SolviraTreeNode?)?.getOriginData<SolviraTag>())?.childCount = childCount
                //老节点没有子节点，需要收起来
                if (childCount == 0) {
                    oldParent.isExpanded = false
                }
                val oldParentRealPosition = adapter.nodes.indexOf(oldParent)
                // Only the old parent's row is refreshed, so its count and expanded state redraw.
                adapter.refreshPositions(listOf(oldParentRealPosition))
            }


            //再添加到新位置
            adapter.attachNode(changedNode, parentNode)

            // Reloads the top trees, then reposts the letters computed from the adapter's new top
            // level.
            launchLoadTertiary()
            //更新字母
            postFirstLetters(adapter)

            EldarenTracker.sendEvent("tagtree", "tagtree_move_success", null)
        } else {
            adapter.restoreSnapshot()
        }
    }

    /**
     * Deletes the tag on the server. On success the adapter drops the node, and its callback
     * resets childCount to the node's child count. The top trees and letters are then refreshed,
     * and loadingState becomes true if no rows remain. On failure the server message is shown as a
     * long toast. A node whose data is not a LabelItemBean holding a tag returns without any
     * request.
     */
    suspend fun removeNode(node: TreeNode<SolviraTreeNode>, adapter: TagTreeAdapter) {
        var collectionLabel = (node.data as? LabelItemBean)?.data ?: return
        val result = withContext(Dispatchers.IO) {
            nodeRepository.deleteTag(collectionLabel)
        }
        if (result.isSuccess()) {
            adapter.removeNode(node) {
                (it.data?.getOriginData<SolviraTag>())?.childCount = it.children.size
            }
            launchLoadTertiary()
            postFirstLetters(adapter)
            loadingState.postValue(adapter.getItemCount() <= 0)
        } else {
            ToastUtils.showText(result.status?.message, Toast.LENGTH_LONG)
        }
    }
    internal inner class RequestTopLabelsCoroutine {
        /**
         * Fetches the pinned top tag trees and caches their own tags in tagStore. It returns the
         * response as received in every case, so callers judge success from it; an empty body or
         * tree list skips the save.
         */
        suspend fun fetchTopLabels(): ResponseJson<*> {
            val ret: ResponseJson<TopTagResponse> = nodeRepository.getStickTagList()
            if (!ret.isSuccess()) {
                return ret
            }
            val topTagResponse = ret.data ?: return ret
            val tagTrees = topTagResponse.tagTrees ?: return ret
            // Only nodes that carry their own tag are stored locally
            val topSolviraLabels = tagTrees.mapNotNull(SolviraRelationNode::self)
            tagStore.saveTags(topSolviraLabels)
            return ret
        }
    }

    /**
     * 请求全部标签
     */
    private inner class RequestLabelsTask {
        /**
         * Builds one flat, childless node per stored tag on IO. It then posts that list, the
         * distinct initials in first-seen order, and loadingState as true when there are no tags.
         * tempLetters is read only after withContext returns, so the letters are complete.
         */
        suspend fun requestLabels() {
            val tempLetters = ArrayList<Char>()
            val nodeList = withContext(Dispatchers.IO) {
                LabelListBuildTask(tempLetters).build()
            }
            tagTreeLiveData.postValue(nodeList)
            letterLiveData.postValue(tempLetters.distinct())
            loadingState.postValue(nodeList.isEmpty())
        }

        private inner class LabelListBuildTask(
            private val tempLetters: ArrayList<Char>
        ) {
            suspend fun build(): List<TreeNode<SolviraTreeNode>> {
                val localLabels: List<SolviraTag> = tagStore.fetchTags(1)
                val nodeList = ArrayList<TreeNode<SolviraTreeNode>>()
                for (localLabel in localLabels) {
                    // A tag without a pinyin name adds no letter; for example, "apple" adds 'A'
                    // and "3d" adds '#'.
                    indexLetter(localLabel.pinYinName)?.let { tempLetters.add(it) }
                    val labelItemBeanTreeNode = TreeNode<SolviraTreeNode>()
                    val data = LabelItemBean()
                    data.data = localLabel
                    labelItemBeanTreeNode.data = data
                    nodeList.add(labelItemBeanTreeNode)
                }
                return nodeList
            }
        }
    }

    private inner class RequestItemCountWithoutTagTask {
        /**
         * Posts the response's total. A failed request, null data or null total each post 0.
         */
        suspend fun requestItemCountWithoutTag() {
            val ret = withContext(Dispatchers.IO) {
                ItemCountWithoutTagFetchTask().fetch()
            }
            if (ret.isSuccess()) {
                if (ret.data != null && (ret.data as CollectionItemCountWithoutTagResponse).total != null) {
                    scrollIndexLiveData.postValue((ret.data as CollectionItemCountWithoutTagResponse).total)
                } else {
                    scrollIndexLiveData.postValue(0)
                }
            } else {
                scrollIndexLiveData.postValue(0)
            }
        }

        private inner class ItemCountWithoutTagFetchTask {
            suspend fun fetch(): ResponseJson<CollectionItemCountWithoutTagResponse> {
                return tagRepository.getCollectionItemCountWithoutTag(
                    CollectionItemCountWithoutTagRequest()
                )
            }
        }
    }

    /**
     * Renames the tag on the server on IO and updates the tag copies held by nodes in the locked
     * trees. It then refreshes the collected positions after withContext returns.
     */
    private inner class RenameNodeTask(
        private val solviraLabel: SolviraTag,
        private val emoji: String,
        private val name: String,
        private val adapter: TagTreeAdapter,
        private val node: TreeNode<*>,
        private val position: Int
    ) {
        suspend fun rename() {
            val changePositions = withContext(Dispatchers.IO) {
                RenameNodeChangePositionsTask().changePositions()
            }
            adapter.refreshPositions(changePositions)
        }

        private inner class RenameNodeChangePositionsTask {
            suspend fun changePositions(): List<Int> {
                val ret = nodeRepository.updateTag(solviraLabel, emoji, name)
                val changePositions = ArrayList<Int>()
                if (ret.isSuccess()) {
                    var index = 0
                    // index advances for every node in adapter.nodes, including skipped ones, so
                    // each recorded index matches the node's adapter position.
                    for (treeNode in adapter.nodes) {
                        // Only nodes under a locked ancestor are searched; their LabelItemBean
                        // holds separate parent and root copies, so each copy whose id matches is
                        // renamed. A row may be recorded up to three times.
                        if (treeNode.hasLockedAncestor()) {
                            val data = treeNode.data as? LabelItemBean
                            if (data != null) {
                                if (data.parentData?.tagId == node.id) {
                                    updateTagLabel(data.parentData, emoji, name)
                                    data.data?.fullName = ""
                                    changePositions.add(index)
                                }
                                if (data.rootData?.tagId == node.id) {
                                    updateTagLabel(data.rootData, emoji, name)
                                    data.data?.fullName = ""
                                    changePositions.add(index)
                                }
                                if (data.data?.tagId == node.id) {
                                    updateTagLabel(data.data, emoji, name)
                                    data.data?.fullName = ""
                                    changePositions.add(index)
                                }
                            }
                        }
                        index++
                    }
                    // The renamed node's own row is refreshed at the position the caller passed.
                    // On failure no position is refreshed and the response is posted instead.
                    changePositions.add(position)
                } else {
                    responseLiveData.postValue(ret)
                }
                return changePositions
            }
        }
    }

    /**
     * The collection's smart (AI) tag names, or fallback when the request gives none.
     */
    suspend fun fetchAllAiTagNames(solvira: Solvira, fallback: List<String>): List<String> =
        netRepository.getCollectionTags(solvira.guid).data?.smartTags ?: fallback

    /**
     * The recently added tags of the user.
     */
    suspend fun fetchRecentTags(solvira: Solvira): ArrayList<SolviraRelationNode>? =
        netRepository.getNewlyAddedTags().data?.newlyAddedTags

    /**
     * Loads the tag list and the top tag trees; the callback gets the number of top trees, or the
     * error message of a failed top-tag request.
     */
    fun prepareData(callback: ApiCallback<Int>) {
        viewModelScope.launch {
            RequestLabelsTask().requestLabels()
            // Runs only after requestLabels has posted, since both run in order inside one
            // coroutine.
            val ret = RequestTopLabelsCoroutine().fetchTopLabels()
            if (ret.isSuccess()) {
                val body = ret.data as TopTagResponse?
                publishTagTrees(body)
                // onSuccess gets null when the body or its tagTrees are null.
                callback.onSuccess(body?.tagTrees?.size)
            } else {
                // A null message reaches the callback as an empty string.
                callback.onFailure(ret.status?.message.orEmpty())
            }
        }
    }

    /**
     * Each launchLoad method starts an independent coroutine, so repeated calls may overlap and
     * post in any order.
     */
    fun launchLoadAll() {
        viewModelScope.launch { RequestItemCountWithoutTagTask().requestItemCountWithoutTag() }
    }

    fun launchLoadSecondary() {
        viewModelScope.launch { RequestLabelsTask().requestLabels() }
    }

    fun launchLoadTertiary() {
        viewModelScope.launch { requestTopLabels() }
    }

    /**
     * Calls topOrCancelNode with true for a node outside the locked trees and false for one inside
     * them; a node without a tag does nothing.
     */
    fun setNodeSelected(node: TreeNode<SolviraTreeNode>, adapter: TagTreeAdapter) {
        val label = node.getData()?.getOriginData<SolviraTag>()
        label?.run {
            viewModelScope.launch {
                topOrCancelNode(this@run, !node.hasLockedAncestor())
            }
        }
    }

    /**
     * 添加子标签
     */
    fun addChildNode(
        rootNode: TreeNode<SolviraTreeNode>,
        label: String?,
        title: String?,
        adapter: TagTreeAdapter
    ) {
        // Adds the new tag under rootNode and again under every locked-tree copy of the same tag.
        // A null label or title is sent as an empty string.
        viewModelScope.launch {
            val tagId = rootNode.getId()
            val result = withContext(Dispatchers.IO) {
                nodeRepository.addTag(title ?: "", label ?: "", tagId)
            }

            val body = result.data as TagResponse?
            val tag = body?.tag
            // A successful response that carries no tag is handled as a failure and posted to
            // responseLiveData.
            if (result.isSuccess() && null != tag) {
                addTagNode(rootNode, tag, adapter)
                // Each locked-tree copy of the parent gets its own node for the same tag.
                findNodesByTagId(adapter, rootNode.getId())?.run {
                    forEach { addTagNode(it, tag, adapter) }
                }
            } else {
                responseLiveData.postValue(result)
            }
        }
    }

    /**
     * 添加同级标签
     */
    fun addSiblingNode(
        baseNode: TreeNode<SolviraTreeNode>,
        label: String?,
        title: String?,
        adapter: TagTreeAdapter
    ) {
        viewModelScope.launch {
            addNewNode(baseNode, title ?: "", label ?: "", adapter)
        }
    }

    /**
     * 展开标签
     */
    fun expandNode(
        node: TreeNode<SolviraTreeNode>,
        adapter: TagTreeAdapter,
        callback: ((List<TreeNode<SolviraTreeNode>>) -> Unit)?
    ) {
        // The callback receives the loaded children; locationNode uses it to expand and search
        // only once they arrive.
        viewModelScope.launch {
            loadChildrenNode(node, adapter, callback)
        }
    }

    /**
     * 排序
     */
    fun moveNode(from: Long, to: Long, topParentId: Long, adapter: TagTreeAdapter) {
        viewModelScope.launch {
            // Only locates tag from under parent to inside the tree rooted at topParentId and
            // selects it; no server call is made.
            locationNode(adapter, from, to, topParentId)
        }
    }

    /**
     * 标签交换
     */
    fun swapNodes(
        from: TreeNode<SolviraTreeNode>?,
        to: TreeNode<SolviraTreeNode>?,
        adapter: TagTreeAdapter
    ) {
        viewModelScope.launch {
            // A null source does nothing; a null target moves the node to the top level.
            modifyNodeLevel(from ?: return@launch, to, adapter)
        }
    }

    fun observeTagChanges(lifecycleOwner: LifecycleOwner) {
        // Each sync update reloads the list, the top trees and the untagged count. The observer is
        // removed when lifecycleOwner is destroyed.
        SolviraTagSyncService.updatedLiveData.observe(lifecycleOwner, Observer { _ ->
            launchLoadSecondary()
            launchLoadTertiary()
            launchLoadAll()
        })
    }

    /**
     * 删除标签
     */
    fun deleteNode(node: TreeNode<SolviraTreeNode>, adapter: TagTreeAdapter) {
        viewModelScope.launch {
            removeNode(node, adapter)
        }
    }

    /**
     * 重命名
     */
    fun renameNode(
        node: TreeNode<SolviraTreeNode>,
        adapter: TagTreeAdapter,
        position: Int,
        label: String?,
        title: String?
    ) {
        val tag = node.getData()?.getOriginData<SolviraTag>()
        tag?.run {
            viewModelScope.launch {
                RenameNodeTask(this@run, label ?: "", title ?: "", adapter, node, position).rename()
            }
        }
    }

    /**
     * Inserts tag as a child of node, keeping the children sorted by first pinyin letter and then
     * pinyin name. An expanded parent gets the row inserted after it, and a parent with sortIndex
     * 0 is expanded. Any other parent loads its children through expandNode.
     */
    fun addTagNode(
        node: TreeNode<SolviraTreeNode>,
        tag: SolviraTag,
        adapter: TagTreeAdapter
    ) {
        val newNode = TreeNode<SolviraTreeNode>().apply {
            setData(LabelItemBean().apply { data = tag })
            // insert into the parent's children and keep them sorted
            val children = node.getChildren()
            children.add(this)
            children.sortWith(compareBy(PinyinLetterFirstSelector, PinyinNameSelector))
            setParent(node)
        }

        if (node.isExpanded()) {
            adapter.insertNodeAfter(node, newNode)
        } else if (node.getSortIndex() == 0) {
            adapter.expandNode(node)
        } else {
            expandNode(node, adapter, null)
        }
    }

    /**
     * Returns only matches inside locked trees; the list may be empty but is never null.
     */
    fun findNodesByTagId(
        adapter: TagTreeAdapter,
        tagId: Long
    ): List<TreeNode<SolviraTreeNode>> {
        val nodes = ArrayList<TreeNode<SolviraTreeNode>>()
        adapter.nodes.forEach {
            if (it.getId() == tagId && it.hasLockedAncestor()) {
                nodes.add(it)
            }
        }
        return nodes
    }

    fun findNodeIndexByTagId(
        adapter: TagTreeAdapter,
        tagId: Long
    ): Boolean {
        val index = adapter.nodes.indexOfFirst {
            it.getId() == tagId && !it.hasLockedAncestor()
        }
        // indexOfFirst gives -1 when no unlocked node matches, so nothing is posted and false is
        // returned.
        if (0 <= index) {
            selectedIndexLiveData.postValue(index)
            return true
        }
        return false
    }

    companion object {
        /** A tag's index letter: the upper-cased first pinyin letter, '#' for anything else; null without a name. */
        fun indexLetter(pinyinName: String?): Char? =
            pinyinName?.firstOrNull()?.let { if (it.isLetter()) it.uppercaseChar() else '#' }
    }

    /**
     * Recomputes index letters from the adapter's unlocked top-level nodes; for example, top tags
     * "beta", "apple" and "bravo" post [B, A].
     */
    fun postFirstLetters(
        adapter: TagTreeAdapter
    ) {
        val letters = adapter.filterNodes(object : (TreeNode<SolviraTreeNode>) -> Boolean {
            override fun invoke(node: TreeNode<SolviraTreeNode>): Boolean {
                // Keeps the top-level tags outside the locked top trees, whose letters the tab's
                // load posts too. distinct() keeps the first-seen order of the initials.
                return node.parent == null && !node.isLocked()
            }
        }).asSequence()
            .map { indexLetter(it.getData()?.pinyinName()) }
            .filterNotNull().distinct().toList()
        letterLiveData.postValue(letters)
    }

    /**
     * Turns each top tree into one locked, read-only node with no children. The node's bean
     * carries the tree's self, parent and root tags.
     */
    fun publishTagTrees(
        body: TopTagResponse?
    ) {
        topTreesLiveData.postValue(body?.tagTrees?.run {
            map { nodeTree ->
                TreeNode<SolviraTreeNode>().apply {
                    setLocked(true)
                    setReadOnly(true)
                    setData(LabelItemBean().apply {
                        data = nodeTree.self
                        parentData = nodeTree.parent
                        rootData = nodeTree.root
                    })
                }
            }
        })
    }

    /**
     * A null tag is ignored. Both fields are overwritten; a null value is stored as an empty string.
     */
    fun updateTagLabel(tag: SolviraTag?, label: String?, title: String?) {
        tag?.run {
            tagEmoji = label ?: ""
            tagName = title ?: ""
        }
    }
}
