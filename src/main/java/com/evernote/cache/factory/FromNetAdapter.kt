/*
 * Network-only variant: adapt skips key building, the NEED_CACHE_HEADER check and readCache, and
 * emits a single fetch result per collection.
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
 * @desc  只从网络取缓存
 */
public class FromNetAdapter<T> internal constructor(
        responseType: Type,
        cacheExpiry: Long,
        cacheKey: String?,
        cacheStore: PreferenceStore?,
        gson: Gson,
        cacheKeyProvider: LocalKeyIndex?
) : FlowCacheAdapter<T>(responseType, cacheExpiry, cacheKey, cacheStore, gson, cacheKeyProvider) {

    /**
     * With an empty key and needCache false, fetchFromNet never calls saveCache.
     */
    public override fun adapt(call: Call<T>): Flow<CachedResponse<T>> {
        return flow {
            // 关闭缓存
            emit(fetchFromNet(call, "", false))
        }.flowOn(Dispatchers.Default)
    }

}
