/*
 * Collects the repository's category-tag flow for one tag kind and routes each emission into the
 * view model's state. An emission carrying an error posts FAILED to loadState, and a cached
 * emission is dropped during a refresh. A successful response with data is posted to the item or
 * collection tag LiveData that matches the kind, while a failed response or missing data is only
 * logged.
 */
package com.obnevio.eldaren.viewmodel

import app.util.AppUtils
import com.obnevio.eldaren.repository.network.body.GetCategoryTagsRequest
import solvira.TagKind
import eldaren.model.LoadState2 as LoadState
import kotlinx.coroutines.flow.collect

/**
 * @param categoryType 表示获取的是何种类型的标签 TagKind.COLLECTION_TAG, TagKind.ITEM_TAG
 */
internal suspend fun CollectorSquareVM.loadCategoryTags(categoryType: TagKind, isRefresh: Boolean) {
    // Every emission is handled in order; outside a refresh, a cache emission posts tags exactly
    // like a fresh one.
    repository.getCategoryTags(GetCategoryTagsRequest(categoryType)).collect {

        if (it.error != null) {
            AppUtils.logDebug("CollectorSquareVM_ getSquareCategoryTag getCategoryTags error ${it.error}")
            loadState.postValue(LoadState.FAILED)

        } else if (it.isCache && isRefresh) {
            // 刷新时跳过缓存结果
        } else {

            val responseJson = it.responseBody

            if (responseJson != null) {

                if (!responseJson.isSuccess()) {
                    AppUtils.logDebug("CollectorSquareVM_ getSquareCategoryTag getCategoryTags error ${responseJson.error}")
                } else {
                    val categoryTagsResponse = responseJson.data

                    if (categoryTagsResponse == null) {
                        AppUtils.logDebug("CollectorSquareVM_ getSquareCategoryTag categoryTags null")
                    } else {
                        // Kinds other than ITEM_TAG and COLLECTION_TAG match neither branch and
                        // post nothing.
                        if (categoryType == TagKind.ITEM_TAG) {
                            itemTagsLiveData.postValue(categoryTagsResponse.categoryTags)
                        } else if (categoryType == TagKind.COLLECTION_TAG) {
                            collectionTagsLiveData.postValue(categoryTagsResponse.categoryTags)
                        }
                    }
                }
            }
        }
    }
}
