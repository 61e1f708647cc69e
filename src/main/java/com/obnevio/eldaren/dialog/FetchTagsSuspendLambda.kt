/*
 * Fills a TagEditDialog's tag views from the repository. For a missing or new solvira, it shows
 * the locally held selectedTags and the server's newly added tags, and hides smart tags. Otherwise
 * it fetches the collection's selected, recent and smart tags by guid. In both cases the progress
 * bar is dismissed afterwards.
 */
package com.obnevio.eldaren.dialog

import com.obnevio.eldaren.http.ApiScopeHolder
import com.obnevio.eldaren.repository.network.body.GetNewlyAddedTagsResponse
import com.obnevio.eldaren.repository.network.body.SolviraGetTagsResponse
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil

/**
 * 获取标签数据
 */
private suspend fun TagEditDialog.fetchData() {
    if (solvira == null || solvira!!.isNewCollection) {//新的收藏，只显示最近添加
        val scope = ApiScopeHolder.getScope()
        val response = repository.getNewlyAddedTags()
        val body: GetNewlyAddedTagsResponse? = response.data
        setAddedTags(selectedTags)
        setRecentTags(body?.newlyAddedTags)
        hideSmartTags()
    } else {
        val scope = ApiScopeHolder.getScope()
        val response = repository.getCollectionTags(solvira!!.guid)
        val body: SolviraGetTagsResponse? = response.data
        setAddedTags(body?.selectedTags)
        setRecentTags(body?.newlyAddedTags)
        setSmartTags(body?.smartTags)
    }
    EldarenNetLoadingUtil.dismissProgressBar(activity)
}
