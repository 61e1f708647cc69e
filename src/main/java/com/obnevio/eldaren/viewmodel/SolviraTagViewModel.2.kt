package com.obnevio.eldaren.viewmodel

import com.evernote.android.room.entity.SolviraRelationNode
import com.evernote.android.room.entity.SolviraTag
import com.obnevio.eldaren.adapter.TagTreeAdapter
import com.obnevio.eldaren.bean.LabelItemBean
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.TopTagResponse
import com.obnevio.eldaren.repository.network.body.CollectionItemCountWithoutTagRequest
import com.obnevio.eldaren.repository.network.body.CollectionItemCountWithoutTagResponse
import com.obnevio.eldaren.widget.tree.TreeNode
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SolviraTagViewModel {
    private inner class RequestTopLabelsCoroutine {
        private suspend fun fetchTopLabels(): ResponseJson<*> {
            val ret: ResponseJson<TopTagResponse> = nodeRepository.getStickTagList()
            // Nothing is saved on failure or when data or tagTrees is null; the response is
            // returned unchanged.
            if (!ret.isSuccess) {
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
        private suspend fun requestLabels() {
            // Filled on the IO thread during build and read only after withContext returns.
            val tempLetters = ArrayList<Char>()
            val nodeList = withContext(Dispatchers.IO) {
                LabelListBuildTask(tempLetters).build()
            }
            tagTreeLiveData.postValue(nodeList)
            // distinct keeps the first-seen order of letters, e.g. [B, A, B, #] becomes [B, A, #].
            letterLiveData.postValue(tempLetters.distinct())
            // Posts true when no labels were built.
            loadingState.postValue(nodeList.isEmpty())
        }

        private inner class LabelListBuildTask(
            private val tempLetters: ArrayList<Char>
        ) {
            suspend fun build(): List<TreeNode<LabelItemBean>> {
                val localLabels: List<SolviraTag> = tagStore.fetchTags(1)
                val nodeList = ArrayList<TreeNode<LabelItemBean>>()
                for (localLabel in localLabels) {
                    // Index letter: upper-cased first pinyin letter, '#' for anything else
                    val letter = localLabel.pinYinName?.firstOrNull()
                    if (letter != null) {
                        if (letter.isLetter()) {
                            tempLetters.add(letter.uppercaseChar())
                        } else {
                            tempLetters.add('#')
                        }
                    }
                    val labelItemBeanTreeNode = TreeNode<LabelItemBean>()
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
        private suspend fun requestItemCountWithoutTag() {
            val ret = withContext(Dispatchers.IO) {
                ItemCountWithoutTagFetchTask().fetch()
            }
            // A failed request, a null body or a null total all post 0.
            if (ret.isSuccess) {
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

    private inner class RenameNodeTask(
        private val solviraLabel: Ref.ObjectRef<SolviraTag>,
        private val emoji: String,
        private val name: String,
        private val adapter: TagTreeAdapter,
        private val node: TreeNode<*>,
        private val position: Int
    ) {
        private suspend fun rename() {
            val changePositions = withContext(Dispatchers.IO) {
                RenameNodeChangePositionsTask().changePositions()
            }
            adapter.refreshPositions(changePositions)
        }

        private inner class RenameNodeChangePositionsTask {
            suspend fun changePositions(): List<Int> {
                val ret = nodeRepository.updateTag(solviraLabel.element, emoji, name)
                val changePositions = ArrayList<Int>()
                if (ret.isSuccess) {
                    var index = 0
                    // index advances for every node in adapter.nodes2, including skipped ones, so
                    // each recorded index matches the node's adapter position.
                    for (treeNode in adapter.nodes2) {
                        // Only nodes with a locked ancestor are checked; all other nodes keep
                        // their labels.
                        if (treeNode.hasLockedAncestor()) {
                            val data = treeNode.data as? LabelItemBean
                            if (data != null) {
                                // A node whose parent, root and own tag all equal node.id is added
                                // up to three times, once per match.
                                if (data.parentData?.tagId == node.id) {
                                    updateTagLabel(data.parentData, emoji, name)
                                    // fullName is blanked whenever the renamed tag is the node's
                                    // own tag, its parent or its root.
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
                    // position is always added on success, even if no tree node matched, and may
                    // duplicate an index found above.
                    changePositions.add(position)
                } else {
                    // On failure the response is posted and an empty list is returned, so
                    // refreshPositions receives no positions.
                    responseLiveData.postValue(ret)
                }
                return changePositions
            }
        }
    }
}
