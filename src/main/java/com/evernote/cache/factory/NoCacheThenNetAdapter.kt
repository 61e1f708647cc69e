/*
 * Adapts a Retrofit call into a Flow emitting one CachedResponse: the cache under the call's key
 * is read first, and only when that result is not a success is the network fetched instead, with
 * both steps running on the IO dispatcher each time the flow is collected.
 */
package com.evernote.cache.factory

import cache.LocalKeyIndex
import cache.PreferenceStore
import com.evernote.cache.bean.CachedResponse
import com.google.gson.Gson
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.Call

/**
 * 先获取缓存，如果缓存未命中，则加载网络结果
 */
internal class NoCacheThenNetAdapter<T>(
    responseType: Type,
    cacheExpiry: Long,
    cacheKey: String,
    cacheStore: PreferenceStore?,
    gson: Gson,
    cacheKeyProvider: LocalKeyIndex?,
) : FlowCacheAdapter<T>(
    responseType, cacheExpiry, cacheKey, cacheStore,
    gson, cacheKeyProvider
) {
    override fun adapt(call: Call<T>): Flow<CachedResponse<T>> {
        val cacheKey = buildCacheKey(call)
        return flow {
            val response = readCache(cacheKey)
            if (response.isSuccess) {
                emit(response)
            } else {
                // The network result is emitted as it is, even when it fails.
                emit(fetchFromNet(call, cacheKey, true))
            }
        }.flowOn(Dispatchers.IO)
    }
}
