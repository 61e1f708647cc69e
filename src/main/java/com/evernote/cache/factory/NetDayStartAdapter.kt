/*
 * Adapts a Retrofit call into a Flow that emits one CachedResponse, choosing its source by
 * calendar day. The long stored under the call's cache key is compared with today's local
 * midnight. On a different day the network is tried first, with the cache as fallback; on the same
 * day the cache is read first, with the network as fallback. The key is built once in adapt, while
 * the store read, the fetches and the emission run on the IO dispatcher each time the flow is
 * collected.
 */
package com.evernote.cache.factory

import cache.LocalKeyIndex
import cache.PreferenceStore
import com.evernote.cache.bean.CachedResponse
import com.google.gson.Gson
import logging.Logger2
import java.lang.reflect.Type
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import retrofit2.Call

/**
 * 每次获取数据时，判断是否和上次获取时在同一天内
 */
class NetDayStartAdapter<T>(
    responseType: Type,
    cacheExpiry: Long,
    cacheKey: String,
    cacheStore: PreferenceStore?,
    gson: Gson,
    cacheKeyProvider: LocalKeyIndex?
) : FlowCacheAdapter<T>(
    responseType, cacheExpiry, cacheKey, cacheStore,
    gson, cacheKeyProvider
) {
    override fun adapt(call: Call<T>): Flow<CachedResponse<T>> {
        val cacheKey = buildCacheKey(call)
        return flow {
            // A null store or missing value gives 0, whose day is in 1970, so it never matches
            // today and forces the network path.
            val lastCachedTime = getCacheStore()?.getLong(cacheKey) ?: 0L
            val isSameDay = isSameDay(lastCachedTime)
            if (!isSameDay) {
                // 3 = debug level
                if (Logger2.isLoggable(3, null)) {
                    Logger2.log(3, null, null, "FlowCache 获取网络数据")
                }
                val response = fetchFromNet(call, cacheKey, true)
                if (response.isSuccess) {
                    emit(response)
                } else {
                    if (Logger2.isLoggable(3, null)) {
                        Logger2.log(3, null, null, "FlowCache 接口异常，获取缓存数据")
                    }
                    // The fallback cache result is emitted even when it is not a success, so
                    // collectors must still check isSuccess.
                    emit(readCache(cacheKey))
                }
            } else {
                val response = readCache(cacheKey)
                if (response.isSuccess) {
                    emit(response)
                } else {
                    emit(fetchFromNet(call, cacheKey, true))
                }
            }
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Truncates this Calendar in place to midnight of its day in its own time zone and returns
     * that instant; the receiver stays modified.
     */
    private fun Calendar.startOfDay(): Long = apply {
        set(Calendar.HOUR_OF_DAY, getActualMinimum(Calendar.HOUR_OF_DAY))
        set(Calendar.MINUTE, getActualMinimum(Calendar.MINUTE))
        set(Calendar.SECOND, getActualMinimum(Calendar.SECOND))
        set(Calendar.MILLISECOND, getActualMinimum(Calendar.MILLISECOND))
    }.timeInMillis

    /**
     * 当前时间和缓存的一天开始时间是否相等
     */
    private fun isSameDay(cache: Long): Boolean {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        val currentDay = calendar.startOfDay()
        // Reusing the calendar works because setting timeInMillis replaces the truncated fields;
        // e.g. a cache time of 23:50 yesterday truncates to yesterday's midnight, 24 hours before
        // currentDay, giving false.
        calendar.timeInMillis = cache
        val cacheDay = calendar.startOfDay()
        return currentDay == cacheDay
    }
}
