/*
 * Builds and caches Retrofit service proxies for the logged-in account. getService makes a Gson
 * with tag-record and enum adapters, puts it on top of one shared OkHttp client and uses the
 * account's service URL as base. It keeps the result per interface class until clearCache runs.
 * Every request goes through the header interceptor, then through the dynamic timeout interceptor.
 */
package com.obnevio.eldaren.http

import converters.SolviraTagRecordDeserializer
import converters.SolviraTagRecordSerializer
import com.evernote.Evernote
import com.evernote.android.room.entity.SolviraTagRecord
import com.evernote.cache.factory.CacheAdapterFactory
import com.evernote.cache.mmkv.MmkvCache
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import app.auth.Md5Hasher
import connectivity.UserAgentProvider
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object EldarenApiManager {

    /**
     * Plain Gson without the adapters registered in getService. jsonParser returns this instance.
     */
    val gson: Gson by lazy {
        Gson()
    }

    /**
     * Callers reach the manager as EldarenApiManager.instance as well.
     */
    @JvmStatic
    val instance: EldarenApiManager
        get() = this

    /**
     * Keyed by service interface class. Each entry keeps the base URL of the account that was
     * logged in when it was made, and keeps using it until clearCache empties the map.
     */
    private val serviceCache = ConcurrentHashMap<Class<*>, ServiceApi>()

    /**
     * Shared by every service. Interceptors run in the order they are added, so the headers are
     * set before the timeout check.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(10, TimeUnit.MINUTES)
            .writeTimeout(10, TimeUnit.MINUTES)
            .addInterceptor(AuthHeaderInterceptor)
            .addInterceptor(DynamicTimeoutInterceptor())
            .build()
    }

    fun jsonParser(): Gson = gson


    fun clearCache() {
        serviceCache.clear()
    }

    fun <T : ServiceApi> getService(clazz: Class<T>): T {
        // A cache hit returns at once without checking the login state again.
        var service: T? = serviceCache[clazz] as? T
        if (service != null) {
            return service
        }

        val account = ServiceLocator.accountManager().account

        // When no account is logged in, nothing is built or cached, and the !! below throws a
        // NullPointerException.
        if (account.isLoggedIn) {
            val info = ServiceLocator.accountManager().account.info()
            val baseUrl = info.serviceUrl
            val gson = GsonBuilder()
                .registerTypeAdapter(SolviraTagRecord::class.java, SolviraTagRecordSerializer())
                .registerTypeAdapter(SolviraTagRecord::class.java, SolviraTagRecordDeserializer())
                .registerTypeAdapterFactory(EnumValueTypeAdapterFactory())
                .create()
            val retrofit = Retrofit.Builder()
                .client(okHttpClient)
                .addCallAdapterFactory(CacheAdapterFactory(MmkvCache(Evernote.getEvernoteApplicationContext()), gson, Md5Hasher()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(baseUrl)
                .build()

            service = retrofit.create(clazz)
            serviceCache[clazz] = service
        }
        return service!!
    }

    /**
     * Alias for getService, so it shares the same cache and login rules.
     */
    fun <T : ServiceApi> create(clazz: Class<T>): T = getService(clazz)

    /**
     * Adds the JSON content type and the user agent to every request, and the auth token only
     * while an account is logged in.
     */
    private object AuthHeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val build = chain.request().newBuilder()
            build.addHeader("Content-Type", "application/json")
            build.addHeader("User-Agent", UserAgentProvider.getUserAgent())
            val accountManager = ServiceLocator.accountManager()
            if (accountManager.isLoggedIn()) {
                // A logged-in account with no token still sends an auth header, with an empty
                // value.
                val auth = ServiceLocator.accountManager().account.info().authToken ?: ""
                build.addHeader("auth", auth)
            }
            return chain.proceed(build.build())
        }
    }
}
