/*
 * Provides suspend wrappers that each forward one request to the SolviraApi service and return the
 * result as a ResponseJson. The service comes from EldarenApiManager on first use, and all six
 * calls run through safeCallApi, so callers never call the service directly. The methods share no
 * state besides that service and need no particular call order.
 */
package com.obnevio.eldaren.repository

import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.obnevio.eldaren.bean.GetSpecialCollectionCardResponse
import com.obnevio.eldaren.bean.SolviraCommentResponse
import com.obnevio.eldaren.bean.SolviraSearchResult
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.http.safeCallApi
import com.obnevio.eldaren.repository.network.SolviraApi
import com.obnevio.eldaren.repository.network.body.CollectionItemCountWithoutTagRequest
import com.obnevio.eldaren.repository.network.body.CollectionItemCountWithoutTagResponse
import com.obnevio.eldaren.repository.network.body.GetCollectionCommentListRequest
import com.obnevio.eldaren.repository.network.body.GetCollectionCommentListWithoutTagRequest
import com.obnevio.eldaren.repository.network.body.GetCollectionCommentListWithoutTagResponse
import com.obnevio.eldaren.repository.network.body.GetCollectionItemListRequest
import com.obnevio.eldaren.repository.network.body.GetCollectionItemListWithoutTagRequest
import com.obnevio.eldaren.repository.network.body.GetCollectionItemListWithoutTagResponse

class SolviraListRepository : EldarenUtil() {

    /**
     * Kotlin's default lazy mode is synchronized, so concurrent first calls from different
     * coroutines still create only one service instance, and constructing the repository performs
     * no lookup.
     */
    private val service: SolviraApi by lazy {
        EldarenApiManager.instance.getService(SolviraApi::class.java)
    }

    /**
     * The WithoutTag variants use their own request and response types, separate from those of the
     * renamed list calls below.
     */
    suspend fun getCollectionCommentListWithoutTag(request: GetCollectionCommentListWithoutTagRequest): ResponseJson<GetCollectionCommentListWithoutTagResponse> {
        return safeCallApi { service.getCollectionCommentListWithoutTag(request) }
    }

    suspend fun getCollectionItemListWithoutTag(request: GetCollectionItemListWithoutTagRequest): ResponseJson<GetCollectionItemListWithoutTagResponse> {
        return safeCallApi { service.getCollectionItemListWithoutTag(request) }
    }

    /**
     * These two wrappers rename the calls: Solvira here maps to the service's
     * getCollectionCommentList and getCollectionItemList.
     */
    suspend fun getSolviraCommentList(request: GetCollectionCommentListRequest): ResponseJson<SolviraCommentResponse> {
        return safeCallApi { service.getCollectionCommentList(request) }
    }

    suspend fun getSolviraList(request: GetCollectionItemListRequest): ResponseJson<SolviraSearchResult> {
        return safeCallApi { service.getCollectionItemList(request) }
    }

    /**
     * Takes no request: getSpecialCard is called without arguments, so callers only decide when to
     * fetch.
     */
    suspend fun getYesterdaySolviraCard(): ResponseJson<GetSpecialCollectionCardResponse> {
        return safeCallApi { service.getSpecialCard() }
    }

    /**
     * Count counterpart of getCollectionItemListWithoutTag, returning a
     * CollectionItemCountWithoutTagResponse instead of the item list.
     */
    suspend fun getCollectionItemCountWithoutTag(request: CollectionItemCountWithoutTagRequest): ResponseJson<CollectionItemCountWithoutTagResponse> {
        return safeCallApi { service.getCollectionItemCountWithoutTag(request) }
    }
}
