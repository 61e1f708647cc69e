/*
 * Adapts a Retrofit call into a Flow emitting one CachedResponse whose source depends only on
 * connectivity when the flow is collected: online means the network and offline means the cache,
 * with no fallback between the two, all run on the IO dispatcher.
 */
package com.evernote.cache.factory

import cache.LocalKeyIndex
import cache.PreferenceStore
import com.evernote.cache.bean.CachedResponse
import com.evernote.cache.util.NetworkUtil
import com.google.gson.Gson
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.Call

/**
 * 如果没有网络 则直接使用缓存数据
 */
class WithoutNetRequestCacheAdapter<T>(
    responseType: Type,
    cacheExpiry: Long,
    cacheKey: String,
    cacheStore: PreferenceStore?,
    gson: Gson,
    cacheKeyProvider: LocalKeyIndex?
) : FlowCacheAdapter<T>(
    responseType, cacheExpiry, cacheKey, cacheStore, gson,
    cacheKeyProvider
) {
    override fun adapt(call: Call<T>): Flow<CachedResponse<T>> {
        val cacheKey = buildCacheKey(call)
        return flow {
            if (NetworkUtil.isOnline()) {
                // A failed network response is emitted unchanged, and the cache is not consulted
                // while online.
                val response = fetchFromNet(call, cacheKey, true)
                emit(response)
            } else {
                // Offline, whatever readCache returns is emitted, success or not.
                val cachedResponse = readCache(cacheKey)
                emit(cachedResponse)
            }
        }.flowOn(Dispatchers.IO)
    }
}
