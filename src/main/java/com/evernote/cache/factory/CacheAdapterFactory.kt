/*
 * Retrofit call adapter factory that takes only service methods returning Flow and annotated with
 * Cacheable. It checks that the return type has the shape Flow<CachedResponse<Foo>>, then builds
 * one of five adapters chosen by the annotation's strategy. The annotation's cachePeriod and
 * cacheKey, plus the cacheStore, gson and cacheKeyProvider given to this factory, go unchanged
 * into each adapter, and a null gson becomes a new default Gson per adapter. A null result makes
 * Retrofit try its next factory.
 */
package com.evernote.cache.factory

import android.util.Log
import app.cache.Cacheable
import cache.CachePolicy
import cache.LocalKeyIndex
import cache.PreferenceStore
import com.evernote.cache.bean.CachedResponse
import com.google.gson.Gson
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.coroutines.flow.Flow
import logging.Logger2 as Logger
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 *  @desc  缓存的适配器工厂
 *
 */
public class CacheAdapterFactory(
        private val cacheStore: PreferenceStore?,
        private val gson: Gson?,
        private val cacheKeyProvider: LocalKeyIndex?
) : CallAdapter.Factory() {

    /**
     * 构建缓存请求适配器
     */
    override fun get(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // This is the erased outer class, e.g. Flow for Flow<CachedResponse<User>>; it is logged
        // at ERROR level on every call, handled or not.
        val rawType = CallAdapter.Factory.getRawType(type)
        if (Logger.isLoggable(Log.ERROR, null)) {
            Logger.log(Log.ERROR, null, null, "rawType = $rawType")
        }
        if (rawType != Flow::class.java) {
            return null
        } else {
            // Without a Cacheable annotation the let block is skipped and null is returned, so
            // plain Flow methods are left to other factories too.
            val cacheable = annotations.find { it.annotationClass == Cacheable::class } as? Cacheable
            cacheable?.let { cache ->
                if (type !is ParameterizedType) {
                    throw IllegalStateException(
                            "Flow return type must be parameterized"
                                    + " as Flow<CachedResponse<Foo>> or Flow<CachedResponse<? extends Foo>>"
                    )
                }
                // For Flow<CachedResponse<out User>> this gives CachedResponse<User>, because a
                // wildcard resolves to its upper bound; containerType is then CachedResponse.
                val cachedType = CallAdapter.Factory.getParameterUpperBound(0, type)
                val containerType = CallAdapter.Factory.getRawType(cachedType)
                // Both a non-CachedResponse element and a raw CachedResponse are rejected.
                if (!CachedResponse::class.java.isAssignableFrom(containerType) || cachedType !is ParameterizedType) {
                    throw IllegalStateException(
                            "CachedResponse return type must be parameterized"
                                    + " as CachedResponse<Foo> or CachedResponse<? extends Foo>"
                    )
                }
                // This is User in the example: the type the Retrofit converter must decode the
                // body to, hence responseType = this. The return inside apply leaves get itself,
                // so the final return null runs only without Cacheable.
                val dataType = CallAdapter.Factory.getParameterUpperBound(0, cachedType).apply {
                    // The when is used as a value with no else branch, so it must cover every
                    // strategy; the branches differ only in the adapter class.
                    return when (cache.strategy) {
                        CachePolicy.NET_ON_START_DAY_OTHER_CACHE -> NetDayStartAdapter<Any>(
                                responseType = this,
                                cacheExpiry = cache.cachePeriod,
                                cacheKey = cache.cacheKey,
                                cacheStore = cacheStore,
                                gson = gson ?: Gson(),
                                cacheKeyProvider = cacheKeyProvider
                        )
                        CachePolicy.IF_NO_CACHE_THEN_NET -> NoCacheThenNetAdapter<Any>(
                                responseType = this,
                                cacheExpiry = cache.cachePeriod,
                                cacheKey = cache.cacheKey,
                                cacheStore = cacheStore,
                                gson = gson ?: Gson(),
                                cacheKeyProvider = cacheKeyProvider
                        )
                        CachePolicy.WITHOUT_NET_REQUEST_CACHE -> WithoutNetRequestCacheAdapter<Any>(
                                responseType = this,
                                cacheExpiry = cache.cachePeriod,
                                cacheKey = cache.cacheKey,
                                cacheStore = cacheStore,
                                gson = gson ?: Gson(),
                                cacheKeyProvider = cacheKeyProvider
                        )
                        CachePolicy.FROM_NET -> FromNetAdapter<Any>(
                                responseType = this,
                                cacheExpiry = cache.cachePeriod,
                                cacheKey = cache.cacheKey,
                                cacheStore = cacheStore,
                                gson = gson ?: Gson(),
                                cacheKeyProvider = cacheKeyProvider
                        )
                        // This strategy uses the base adapter, which emits the cached value before
                        // the network one.
                        CachePolicy.FIRST_CACHE_SECOND_NET -> FlowCacheAdapter<Any>(
                                responseType = this,
                                cacheExpiry = cache.cachePeriod,
                                cacheKey = cache.cacheKey,
                                cacheStore = cacheStore,
                                gson = gson ?: Gson(),
                                cacheKeyProvider = cacheKeyProvider
                        )
                    }
                }
            }
            return null
        }
    }
}
