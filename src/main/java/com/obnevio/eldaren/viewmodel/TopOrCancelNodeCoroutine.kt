/*
 * Pins or unpins a tag through the repository on the IO dispatcher, and syncs the local tag store
 * with the returned tag trees before switching back. On success the trees are republished; on
 * failure the raw response is posted to responseLiveData.
 */
package com.obnevio.eldaren.viewmodel

import com.evernote.android.room.entity.SolviraTag
import com.obnevio.eldaren.bean.TopTagResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 操作某个标签的置顶状态(置顶标签或取消标签置顶)
 * @param label 要操作的标签
 * @param isTopNode true：置顶标签，false：取消标签置顶
 */
internal suspend fun SolviraTagViewModel.topOrCancelNode(
  label: SolviraTag,
  isTopNode: Boolean
) {
  val result = withContext(Dispatchers.IO) {
    val json = nodeRepository.saveStickTag(label, isTopNode)
    if (json.isSuccess()) {
      (json.data as TopTagResponse?)?.tagTrees?.let { tagTrees ->
        val tempList = ArrayList<SolviraTag>()
        for (node in tagTrees) {
          // Nodes without a self tag are skipped.
          node.self?.let { tag ->
            tempList.add(tag)
          }
        }
        tagStore.updateTags(tempList)
      }
    }
    return@withContext json
  }
  if (result.isSuccess()) {
    publishTagTrees(result.data as TopTagResponse?)
  } else {
    responseLiveData.postValue(result)
  }
}
