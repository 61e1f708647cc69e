package com.obnevio.eldaren.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.android.room.entity.SolviraTag
import com.obnevio.eldaren.adapter.TagTreeAdapter
import com.obnevio.eldaren.bean.LabelItemBean
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.TagResponse
import com.obnevio.eldaren.bean.TopTagResponse
import com.obnevio.eldaren.repository.SolviraListRepository
import com.obnevio.eldaren.repository.SolviraTagRepository
import com.obnevio.eldaren.repository.SolviraTagSyncService
import com.obnevio.eldaren.widget.tree.TreeNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tagservice.KollectionTagService
import eldaren.model.SolviraTreeNode

class SolviraTagViewModel : ViewModel() {

    /**
     * Each dependency is created on first use and then reused for the life of this ViewModel.
     */
    private val tagStoreLazy: Lazy<KollectionTagService> = lazy { KollectionTagService() }

    private val repositoryLazy: Lazy<SolviraTagRepository> = lazy { SolviraTagRepository() }

    private val tagRepositoryLazy: Lazy<SolviraListRepository> = lazy { SolviraListRepository() }

    /**
     * None of the LiveData holders exist until a getter first reads .value, so observers and
     * posters share whichever instance that first read creates.
     */
    private val tagTreesLiveData: Lazy<MutableLiveData<List<TreeNode<SolviraTreeNode>>?>> =
        lazy { MutableLiveData() }

    private val topTreesLiveData: Lazy<MutableLiveData<List<TreeNode<SolviraTreeNode>>?>> =
        lazy { MutableLiveData() }

    private val loadingLiveData: Lazy<MutableLiveData<Boolean>> =
        lazy { MutableLiveData() }

    private val successLiveData: Lazy<MutableLiveData<Boolean>> =
        lazy { MutableLiveData() }

    // 标签选中索引控制
    private val selectedIndexLiveData: Lazy<MutableLiveData<Int>> =
        lazy { MutableLiveData() }

    private val nodeCountLiveData: Lazy<MutableLiveData<Int>> =
        lazy { MutableLiveData() }

    private val responseLiveData: Lazy<MutableLiveData<ResponseJson<*>>> =
        lazy { MutableLiveData() }

    private val letterLiveData: Lazy<MutableLiveData<List<Char>>> =
        lazy { MutableLiveData() }

    private val scrollIndexLiveData: Lazy<MutableLiveData<Int>> =
        lazy { MutableLiveData() }

    fun launchLoadAll() {
        viewModelScope.launch(block = RequestItemCountWithoutTagTask(this))
    }

    fun launchLoadSecondary() {
        viewModelScope.launch(block = RequestLabelsTask(this))
    }

    fun launchLoadTertiary() {
        viewModelScope.launch(block = RequestTopLabelsCoroutine(this))
    }

    fun setNodeSelected(node: TreeNode<SolviraTreeNode>, adapter: TagTreeAdapter) {
        // A node without origin data makes this a no-op.
        val label = node.getData()?.getOriginData() as SolviraTag?
        label?.run {
            viewModelScope.launch(
                block = TopOrCancelNodeCoroutine(
                    this@SolviraTagViewModel,
                    this,
                    !node.hasLockedAncestor()
                )
            )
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
        viewModelScope.launch {
            // The clicked node's id becomes the parent id of the new tag.
            val tagId = rootNode.getId()
            val result = withContext(Dispatchers.IO) {
                getNodeRepository(
                    this@SolviraTagViewModel
                ).addTag(title, label, tagId)
            }

            val body = result.getData() as TagResponse?
            val tag = body?.getTag()
            // The tree changes only when the call succeeded and returned a tag; otherwise,
            // including success with no tag, the raw result goes to the response observers.
            if (result.isSuccess() && null != tag) {
                addTagNode(this@SolviraTagViewModel, rootNode, tag, adapter)
                // Also adds the tag under every copy of the parent that has a locked ancestor, so
                // those copies show the same children.
                findNodesByTagId(this@SolviraTagViewModel, adapter, rootNode.getId())?.run {
                    forEach { addTagNode(this@SolviraTagViewModel, it, tag, adapter) }
                }
            } else {
                getResponseLiveData().postValue(result)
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
        viewModelScope.launch(
            block = AddSiblingNodeCoroutine(this@SolviraTagViewModel, baseNode, title, label, adapter)
        )
    }

    /**
     * 展开标签
     */
    fun expandNode(
        node: TreeNode<SolviraTreeNode>,
        adapter: TagTreeAdapter,
        callback: ((List<TreeNode<SolviraTreeNode>>) -> Unit)?
    ) {
        viewModelScope.launch(
            block = ExpandNodeCoroutine(this@SolviraTagViewModel, node, adapter, callback)
        )
    }

    /**
     * 排序
     */
    fun moveNode(from: Long, to: Long, topParentId: Long, adapter: TagTreeAdapter) {
        viewModelScope.launch(
            block = LocateNodeCoroutine(this@SolviraTagViewModel, adapter, from, to, topParentId)
        )
    }

    /**
     * 标签交换
     */
    fun swapNodes(
        from: TreeNode<SolviraTreeNode>?,
        to: TreeNode<SolviraTreeNode>?,
        adapter: TagTreeAdapter
    ) {
        viewModelScope.launch(
            block = ModifyNodeLevelCoroutine(this@SolviraTagViewModel, from, to, adapter)
        )
    }

    fun observeTagChanges(lifecycleOwner: LifecycleOwner) {
        // Each sync update reloads all three data sets.
        SolviraTagSyncService.getUpdatedLiveData().observe(lifecycleOwner, Observer { _ ->
            launchLoadSecondary()
            launchLoadTertiary()
            launchLoadAll()
        })
    }

    /**
     * 删除标签
     */
    fun deleteNode(node: TreeNode<SolviraTreeNode>, adapter: TagTreeAdapter) {
        viewModelScope.launch(
            block = RemoveNodeCoroutine(this@SolviraTagViewModel, node, adapter)
        )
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
        val tag = node.getData()?.getOriginData() as SolviraTag?
        tag?.run {
            viewModelScope.launch(
                block = RenameNodeTask(
                    this@SolviraTagViewModel,
                    this,
                    label,
                    title,
                    adapter,
                    node,
                    position
                )
            )
        }
    }

    /**
     * Reading .value here creates the LiveData on the first call.
     */
    fun getLoadingState(): MutableLiveData<Boolean> {
        return loadingLiveData.value
    }

    fun getTagTreeLiveData(): MutableLiveData<List<TreeNode<SolviraTreeNode>>?> {
        return tagTreesLiveData.value
    }

    fun getSelectedIndexLiveData(): MutableLiveData<Int> {
        return selectedIndexLiveData.value
    }

    fun getScrollIndexLiveData(): MutableLiveData<Int> {
        return scrollIndexLiveData.value
    }

    fun getLetterLiveData(): MutableLiveData<List<Char>> {
        return letterLiveData.value
    }

    fun getSuccessLiveData(): MutableLiveData<Boolean> {
        return successLiveData.value
    }

    fun getResponseLiveData(): MutableLiveData<ResponseJson<*>> {
        return responseLiveData.value
    }

    fun getTopTreesLiveData(): MutableLiveData<List<TreeNode<SolviraTreeNode>>?> {
        return topTreesLiveData.value
    }

    fun getNodeCountLiveData(): MutableLiveData<Int> {
        return nodeCountLiveData.value
    }

    companion object {
        fun addTagNode(
            viewModel: SolviraTagViewModel,
            node: TreeNode<SolviraTreeNode>,
            tag: SolviraTag,
            adapter: TagTreeAdapter
        ) {
            val newNode = TreeNode<SolviraTreeNode>().apply {
                setData(LabelItemBean().apply { setData(tag) })
                // insert into the parent's children and keep them sorted
                val children = node.getChildren()
                // The new node joins the list before sorting, so it ends up at its ordered
                // position: first by pinyin initial, then by full pinyin name.
                children.add(this)
                children.sortWith(compareBy(PinyinLetterFirstSelector, PinyinNameSelector))
                setParent(node)
            }

            // An expanded parent only needs the one row inserted. A collapsed parent with sort
            // index 0 is expanded by the adapter alone. Any other collapsed parent goes through
            // expandNode, which loads its children.
            if (node.isExpanded()) {
                adapter.insertNodeAfter(node, newNode)
            } else if (node.getSortIndex() == 0) {
                adapter.expandNode(node)
            } else {
                viewModel.expandNode(node, adapter, null)
            }
        }

        fun findNodesByTagId(
            viewModel: SolviraTagViewModel,
            adapter: TagTreeAdapter,
            tagId: Long
        ): List<TreeNode<SolviraTreeNode>> {
            val nodes = ArrayList<TreeNode<SolviraTreeNode>>()
            adapter.getNodeList().forEach {
                // Only copies that have a locked ancestor match, never the unlocked original.
                if (it.getId() == tagId && it.hasLockedAncestor()) {
                    nodes.add(it)
                }
            }
            return nodes
        }

        fun findNodeIndexByTagId(
            viewModel: SolviraTagViewModel,
            adapter: TagTreeAdapter,
            tagId: Long
        ): Boolean {
            // Looks only at nodes outside any locked subtree. The posted value is a position in
            // the adapter's flat list. When nothing matches, nothing is posted and the result is
            // false.
            val index = adapter.getNodeList().indexOfFirst {
                it.getId() == tagId && !it.hasLockedAncestor()
            }
            if (0 <= index) {
                viewModel.getSelectedIndexLiveData().postValue(index)
                return true
            }
            return false
        }

        fun postFirstLetters(
            viewModel: SolviraTagViewModel,
            adapter: TagTreeAdapter
        ) {
            val letters = adapter.filterNodes(object : (TreeNode<SolviraTreeNode>) -> Boolean {
                override fun invoke(node: TreeNode<SolviraTreeNode>): Boolean {
                    // Keeps nodes inside a locked subtree that are not locked themselves.
                    // distinct() keeps the first-seen order of the initials.
                    return node.hasLockedAncestor() && !node.isLocked()
                }
            }).asSequence()
                .map { it.getData()?.pinyinName()?.get(0) }
                .filterNotNull().distinct().toList()
            viewModel.getLetterLiveData().postValue(letters)
        }

        fun publishTagTrees(
            viewModel: SolviraTagViewModel,
            body: TopTagResponse?
        ) {
            // A null body or null tree list posts null. Each tree becomes one locked, read-only
            // node that carries its own data plus its parent and root data.
            viewModel.getTopTreesLiveData().postValue(body?.getTagTrees()?.run {
                map { nodeTree ->
                    TreeNode<SolviraTreeNode>().apply {
                        setLocked(true)
                        setReadOnly(true)
                        setData(LabelItemBean().apply {
                            setData(nodeTree.getSelf())
                            setParentData(nodeTree.getParent())
                            setRootData(nodeTree.getRoot())
                        })
                    }
                }
            })
        }

        /**
         * A null tag is ignored. Both fields are overwritten, including with null.
         */
        fun updateTagLabel(tag: SolviraTag?, label: String?, title: String?) {
            tag?.run {
                setTagEmoji(label)
                setTagName(title)
            }
        }

        fun getTagRepository(viewModel: SolviraTagViewModel): SolviraListRepository {
            return viewModel.tagRepositoryLazy.value
        }

        fun getNodeRepository(viewModel: SolviraTagViewModel): SolviraTagRepository {
            return viewModel.repositoryLazy.value
        }

        fun getTagStore(viewModel: SolviraTagViewModel): KollectionTagService {
            return viewModel.tagStoreLazy.value
        }
    }
}
