/*
 * Forwards collection-square requests to a network service and reduces each response to its data
 * payload. Some methods return the service call's result directly with a cache flag. The suspend
 * methods either wrap a single call in safeCallApi or collect a stream of emissions, each being an
 * error or a cached or fresh result, and keep the last payload they accept. Errors are only
 * logged, and a null return means no usable payload was kept.
 */
package com.obnevio.eldaren.repository

import com.obnevio.eldaren.http.safeCallApi

class CollectorSquareRepository : com.davemorrissey.labs.subscaleview.EldarenUtil() {
    /**
     * The service is taken from the manager's singleton on first access through networkApi, not
     * when the repository is built.
     */
    private val apiLazy = lazy { com.obnevio.eldaren.http.EldarenApiManager.instance.getService(com.obnevio.eldaren.repository.network.SolviraApi::class.java) }

    private val networkApi
        get() = apiLazy.value


    fun listSquareCollections(
        request: com.obnevio.eldaren.repository.network.body.ListSquareCollectionItemsRequest,
        isCached: Boolean
    ) =
        networkApi.listCollections(request, needCache = isCached)

    fun getSubscribedCollectionItemList(
        request: com.obnevio.eldaren.repository.network.body.GetSubscribedCollectionItemListRequest,
        isCached: Boolean
    ) =
        networkApi.getSubscribedCollectionItemList(request, needCache = isCached)


    suspend fun dealSubscribeCollection(
        request: com.obnevio.eldaren.repository.network.body.DealSubscribeCollectionRequest
    ) = safeCallApi { networkApi.dealSubscribeCollection(request) }

    /**
     * Returns data only when isSuccess() holds and data is non-null; either failure case is logged
     * and yields null instead of throwing.
     */
    suspend fun getListCollectionItemsForSearch(request: com.obnevio.eldaren.repository.network.body.ListSquareCollectionItemsRequest): com.obnevio.eldaren.bean.ListCollectionItemsResponse? {
        val body = safeCallApi { networkApi.listCollectionItems(request) }
        return when {
            body.isSuccess() -> {
                body.data ?: run {
                    app.util.AppUtils.logDebug("CollectorSquareRepository_ getListCollectionItems response null")
                    null
                }
            }
            else -> {
                app.util.AppUtils.logDebug("CollectorSquareRepository_ getListCollectionItems error ${body.error}")
                null
            }
        }
    }

    fun getCategoryTags(
        request: com.obnevio.eldaren.repository.network.body.GetCategoryTagsRequest
    ) = networkApi.getCategoryTags(request, needCache = true)

    suspend fun getListCollectionItems(
        request: com.obnevio.eldaren.repository.network.body.ListSquareCollectionItemsRequest,
        isCached: Boolean,
        isRefresh: Boolean
    ): com.obnevio.eldaren.bean.ListCollectionItemsResponse? {
        var response: com.obnevio.eldaren.bean.ListCollectionItemsResponse? = null
        // collect suspends until the source stops emitting, and each accepted emission overwrites
        // response; for example, a cached emission followed by a fresh one returns the fresh data.
        // An error emission leaves any earlier value in place.
        networkApi.listCollectionItemsCached(request, needCache = isCached).collect {
            if (it.error != null) {
                app.util.AppUtils.logDebug("CollectorSquareRepository_ getListCollectionItems error ${it.error}")
            } else {
                app.util.AppUtils.logDebug("isCahce = ${it.isCache} isRefresh = $isRefresh")
                // On refresh, cached emissions are skipped so only fresh data is kept
                if (!it.isCache || !isRefresh) {
                    // Logs the item count, or -1 when body, data or items is null.
                    app.util.AppUtils.logDebug("zyqyq   " + (it.responseBody?.data?.items?.size ?: -1))
                    // A null body or data still replaces an earlier accepted value with null.
                    response = it.responseBody?.data
                }
            }
        }
        return response
    }

    suspend fun getRecommendItemPublicList(
        request: com.obnevio.eldaren.repository.network.body.GetRecommendCollectionPublicListRequest,
        isCached: Boolean,
        isRefresh: Boolean
    ): com.obnevio.eldaren.bean.GetRecommendCollectionPublicListResponse? {
        var response: com.obnevio.eldaren.bean.GetRecommendCollectionPublicListResponse? = null
        networkApi.getRecommendCollectionPublicList(request, needCache = isCached).collect {
            if (it.error != null) {
                app.util.AppUtils.logDebug("CollectorSquareRepository_ getRecommendItemPublicList error ${it.error}")
            } else {
                // Same acceptance rule as getListCollectionItems: when not refreshing, cached and
                // fresh emissions are both taken, and the later one wins.
                if (!it.isCache || !isRefresh) {
                    response = it.responseBody?.data
                }
            }
        }
        return response
    }

    suspend fun getSquareFindShowConfig(isRefresh: Boolean): Int {
        var scale = 0
        // The show config is always requested with caching on; isRefresh only decides whether
        // cached emissions count.
        networkApi.getShowConfig(needCache = true).collect {
            if (it.error != null) {
                app.util.AppUtils.logDebug("CollectorSquareRepository_ getSquareFindShowConfig error ${it.error}")
            } else {
                if (!it.isCache || !isRefresh) {
                    // A missing value becomes 0, so it is later treated the same as a server-sent
                    // 0 and replaced by 4.
                    scale = it.responseBody?.data?.recommendCollectionShowScale ?: 0
                }
            }
        }
        // 0 means no scale was received; fall back to 4
        return if (scale == 0) 4 else scale
    }
}
