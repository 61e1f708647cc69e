/*
 * Loads widget data from the server: unread collections, highlight review comments and collection
 * reviews. Each suspend method passes its request to the matching SolviraApi call and wraps that
 * call in safeCallApi, which returns a ResponseJson. All three methods share one API service.
 */
package com.obnevio.eldaren.repository

import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.obnevio.eldaren.bean.SolviraSearchResult
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.WidgetHighLightResponse
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.http.safeCallApi
import com.obnevio.eldaren.repository.network.SolviraApi
import com.obnevio.eldaren.repository.network.body.GetReviewCollectionListRequest
import com.obnevio.eldaren.repository.network.body.GetReviewCommentListRequest
import com.obnevio.eldaren.repository.network.body.GetUnReadCollectionListRequest

class AppWidgetRepository : EldarenUtil() {

    /**
     * The service is fetched from EldarenApiManager on first use, so nothing is created until a
     * method runs.
     */
    private val apiService: SolviraApi by lazy {
        EldarenApiManager.instance.getService(SolviraApi::class.java)
    }

    suspend fun getUnReadCollectionList(request: GetUnReadCollectionListRequest): ResponseJson<SolviraSearchResult> =
        safeCallApi {
            apiService.getUnReadCollectionList(request)
        }

    /**
     * This method calls getReviewCommentList, and its result is typed as WidgetHighLightResponse.
     */
    suspend fun getHighLightReviewList(request: GetReviewCommentListRequest): ResponseJson<WidgetHighLightResponse> =
        safeCallApi {
            apiService.getReviewCommentList(request)
        }

    suspend fun getCollectionReviewList(request: GetReviewCollectionListRequest): ResponseJson<SolviraSearchResult> =
        safeCallApi {
            apiService.getReviewCollectionList(request)
        }
}
