/*
 * Turns a Retrofit call into a Flow of CachedResponse values: the stored copy first when caching
 * is on, then the network result. adapt computes the cache key once, and readCache and
 * fetchFromNet share it; readCache parses stored JSON into responseType, and a 200 body is written
 * back through saveCache. Misses and exceptions become CachedResponse values instead of thrown
 * errors, so collectors check isSuccess and error. Subclasses override adapt and reuse these
 * steps.
 */
package com.evernote.cache.factory

import android.util.Log
import cache.LocalKeyIndex
import cache.PreferenceStore
import com.evernote.cache.bean.CachedResponse
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.io.StringReader
import java.lang.reflect.Type
import java.nio.charset.Charset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import logging.Logger2 as Logger
import okio.Buffer
import retrofit2.Call
import retrofit2.CallAdapter

/**
 *  @desc  flow 数据缓存适配器
 */
public open class FlowCacheAdapter<T> internal constructor(
        private val responseType: Type,
        private val cacheExpiry: Long,
        private val cacheKey: String?,
        private val cacheStore: PreferenceStore?,
        private val gson: Gson,
        private val cacheKeyProvider: LocalKeyIndex?
) : CallAdapter<T, Flow<CachedResponse<T>>> {

    public override fun responseType(): Type = responseType

    /**
     * The key is built when adapt runs, not at collection. The header passes through
     * String.toBoolean, so only "true" in any case keeps caching on, any other value turns it off,
     * and a missing header leaves it on.
     */
    public override fun adapt(call: Call<T>): Flow<CachedResponse<T>> {
        //  首先意义代取到缓存key
        val finalCacheKey: String = buildCacheKey(call)
        //  从请求头中获取是否需要使用缓存，方便复用之前的逻辑
        val needCache = call.request().header("NEED_CACHE_HEADER")?.toBoolean() ?: true
        logDebug("FlowCache 完成request请求")

        // The flow is cold: each collection rereads the cache and repeats the request. flowOn
        // moves the cache read and the blocking execute onto Dispatchers.Default.
        return flow {
            if (needCache) {
                //  缓存数据
                emit(readCache(finalCacheKey))
            }
            //  网络数据
            emit(fetchFromNet(call, finalCacheKey, needCache))
        }.flowOn(Dispatchers.Default)
    }

    public fun newResponse(isCache: Boolean, error: Throwable?, responseBody: T?): CachedResponse<T> {
        val response = CachedResponse<T>()
        response.isCache = isCache
        response.error = error
        response.responseBody = responseBody
        return response
    }

    /**
     * 保存响应数据缓存
     */
    private fun saveCache(t: T, cacheKey: String) {
        // Serialisation or store failures are only logged, so the network result is still emitted.
        try {
            val cacheValue = gson.toJson(t)
            logDebug("FlowCache cacheValue = $cacheValue key = $cacheKey")
            cacheStore?.putLong(cacheKey, cacheValue, cacheExpiry)
        } catch (e: Throwable) {
            logDebug("FlowCache 缓存异常 key = $cacheKey")
        }
    }

    /**
     * 创建缓存key，当存在自定义key时使用自定义key，否则使用系统自动生成的key
     * @param call 网络请求
     */
    public open fun buildCacheKey(call: Call<T>): String {
        val request = call.request()
        val url = request.url()
        logDebug("FlowCache url = $url")
        val method = request.method()
        logDebug("FlowCache 解析原始请求request")
        val headers = request.headers()
        logDebug(headers.toString())
        //  根据请求头中的key，生成相应的缓存key，如果相同则表示是针对同一参数发起的多次请求
        val localKey = cacheKeyProvider?.keys()?.joinToString { headers.get(it).toString() }.orEmpty()
        // A non-empty cacheKey wins for any method. GET keys on url plus localKey, and POST puts
        // the body text between them. Other methods reach else, where cacheKey is null or empty,
        // so they end with an empty key. A null lookup falls back to the raw string.
        return when {
            // 自定义缓存key
            !cacheKey.isNullOrEmpty() -> cacheKey
            method.startsWith(prefix = "get", ignoreCase = true) ->
                // 默认为get请求
                cacheKeyProvider?.lookup("$url$localKey") ?: url.toString()
            method.startsWith(prefix = "post", ignoreCase = true) -> {
                //  获取请求参数
                val requestBody = request.body()
                val buffer = Buffer()
                try {
                    requestBody?.writeTo(buffer)
                } catch (e: IOException) {
                    logDebug("FlowCache POST 参数解析失败")
                }

                val mediaType = requestBody?.contentType()
                // The body text is decoded with the content type's charset, or UTF-8 when none is
                // given.
                val charset: Charset = mediaType?.charset(Charset.forName("UTF-8")) ?: Charset.forName("UTF-8")
                // 根据请求参数构建缓存key
                val cacheKeyTmp = "$url${buffer.readString(charset)}$localKey"
                cacheKeyProvider?.lookup(cacheKeyTmp) ?: cacheKeyTmp
            }
            else -> cacheKey
        } ?: ""// 不属于以上三种中的任何一个
    }

    public fun getCacheStore(): PreferenceStore? = cacheStore

    /**
     * 获取缓存
     * @param finalCacheKey 缓存key
     */
    public fun readCache(finalCacheKey: String): CachedResponse<T> {
        @Suppress("UNCHECKED_CAST")
        val typeToken = TypeToken.get(responseType) as TypeToken<T>
        val adapter: TypeAdapter<T> = gson.getAdapter(typeToken)
        return try {
            //  缓存数据
            val cache = cacheStore?.getValue(key = finalCacheKey)
            // A miss yields isCache true with no body and no error, so isSuccess is false with
            // error null.
            if (cacheStore != null && cache != null) {
                logDebug("FlowCache cacheKey = $finalCacheKey cache = $cache")
                //  返回缓存
                val cachedResponse = adapter.read(gson.newJsonReader(StringReader(cache)))
                newResponse(isCache = true, error = null, responseBody = cachedResponse)
            } else {
                //  返回缓存
                newResponse(isCache = true, error = null, responseBody = null)
            }
        } catch (err: Throwable) {
            // A stored value that no longer parses is removed, so later reads miss instead of
            // failing again.
            logDebug("FlowCache 获取缓存异常，清除之前保存数据")
            cacheStore?.remove(key = finalCacheKey)
            //  缓存没有数据
            newResponse(isCache = true, error = err, responseBody = null)
        }
    }

    /**
     * 获取网络数据
     * @param call 请求
     * @param finalCacheKey 请求kay
     * @param needCache 是否需要写入缓存
     */
    public fun fetchFromNet(call: Call<T>, finalCacheKey: String, needCache: Boolean): CachedResponse<T> {
        // 网络请求
        return try {
            // This call blocks. The adapt flows run it on Dispatchers.Default through flowOn. A
            // clone runs, so a flow collected again fetches again instead of reusing a spent call.
            val response = call.clone().execute()
            logDebug("FlowCache needCache = $needCache code = ${response.code()} cacheExpired = ${cacheExpiry}")
            val body = response.body()
            if (body != null) {
                // Only status 200 is stored; another 2xx with a body, e.g. 201, is emitted but not
                // cached.
                if (response.code() == 200 && needCache) {
                    val key = finalCacheKey
                    saveCache(body, key)
                }
                newResponse(isCache = false, error = null, responseBody = body)
            } else {
                newResponse(isCache = false, error = null, responseBody = null)
            }
        } catch (e: Throwable) {
            newResponse(isCache = false, error = e, responseBody = null)
        }
    }

    /**
     * 调试级别日志
     */
    private fun logDebug(message: String) {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, message)
        }
    }
}
