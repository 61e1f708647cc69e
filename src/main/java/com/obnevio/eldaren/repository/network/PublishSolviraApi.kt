/*
 * Declares Retrofit endpoints for a public collection: a cached read of its items as a Flow, and a
 * suspend call that marks it read. Both send the same room-and-item request body.
 */
package com.obnevio.eldaren.repository.network

import app.cache.Cacheable
import cache.CachePolicy
import com.evernote.cache.bean.CachedResponse
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.http.ServiceApi
import com.obnevio.eldaren.repository.network.body.EmptyResponse
import com.obnevio.eldaren.repository.network.body.PublishSolviraCommonRequest
import com.obnevio.eldaren.repository.network.body.PublishSolviraResponse
import kotlinx.coroutines.flow.Flow
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface PublishSolviraApi : ServiceApi {

	/**
	 * The Flow yields CachedResponse wrappers under the WITHOUT_NET_REQUEST_CACHE strategy;
	 * needCache goes out as a header and is true when callers omit it.
	 */
	@Cacheable(strategy = CachePolicy.WITHOUT_NET_REQUEST_CACHE)
	@POST("/third/ever-collector/collection/v1/getCollectionItemsInfo")
	fun getCollectionItemsInfo(@Body request: PublishSolviraCommonRequest,
							   @Header("NEED_CACHE_HEADER")
							   needCache: Boolean = true
	) : Flow<CachedResponse<ResponseJson<PublishSolviraResponse>>>


	// 公共资料库存为已读
	@POST("/third/ever-collector/collection/v1/saveCollectionItemReading")
	suspend fun saveItemReading(@Body request: PublishSolviraCommonRequest): ResponseJson<EmptyResponse>
}
