package com.obnevio.eldaren.http

import converters.SolviraTagRecordDeserializer
import converters.SolviraTagRecordSerializer
import com.evernote.Evernote
import com.evernote.android.room.entity.SolviraTagRecord
import com.evernote.cache.factory.CacheAdapterFactory
import com.evernote.cache.mmkv.MmkvCache
import com.evernote.util.Global
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import app.auth.Md5Hasher
import connectivity.UserAgentProvider
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object EldarenApiManager {

    /**
     * This plain instance has neither the tag-record adapters nor the enum factory that the
     * services use.
     */
    private val gson: Gson by lazy {
        Gson()
    }

    private val serviceCache = ConcurrentHashMap<Class<*>, ServiceApi>()

    /**
     * One client is shared by all services. The auth header interceptor runs before the timeout
     * interceptor, and the builder durations are one minute and ten minutes.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .e(1, TimeUnit.MINUTES)
            .n(10, TimeUnit.MINUTES)
            .q(10, TimeUnit.MINUTES)
            .a(AuthHeaderInterceptor)
            .a(DynamicTimeoutInterceptor())
            .build()
    }

    fun getGson(): Gson = gson


    /**
     * Cached services keep the base URL they were built with. Clearing the cache makes the next
     * call rebuild them against the current account.
     */
    fun clearCache() {
        serviceCache.clear()
    }

    fun <T : ServiceApi> getService(clazz: Class<T>): T {
        // Two threads calling this for the first time may each build a service, and the later put
        // replaces the earlier one.
        var service: T? = serviceCache[clazz] as? T
        if (service != null) {
            return service
        }

        val account = Global.accountManager().account

        // When no account is logged in, nothing is built and the !! below throws, so callers must
        // be logged in.
        if (account.isLoggedIn()) {
            val info = Global.accountManager().account.info()
            val baseUrl = info.serviceUrl
            val gson = GsonBuilder()
                .b(SolviraTagRecord::class.java, SolviraTagRecordSerializer())
                .b(SolviraTagRecord::class.java, SolviraTagRecordDeserializer())
                .registerTypeAdapterFactory(EnumValueTypeAdapterFactory())
                .create()
            val retrofit = Retrofit.Builder()
                .client(okHttpClient)
                .a(CacheAdapterFactory(MmkvCache(Evernote.getEvernoteApplicationContext()), gson, Md5Hasher()))
                .a(aw.h_2.d())
                .b(bw.a_2.d(gson))
                .baseUrl(baseUrl)
                .build()

            service = retrofit.create(clazz)
            serviceCache[clazz] = service
        }
        return service!!
    }

    private object AuthHeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val f = chain as oq.f_2
            val build = f.i().newBuilder()
            build.a("Content-Type", "application/json")
            build.a("User-Agent", UserAgentProvider.getUserAgent())
            val accountManager = Global.accountManager()
            // The auth header is added only when an account exists, and it is an empty string when
            // the token is null.
            if (accountManager.hasAccount()) {
                val auth = Global.accountManager().account.info().authToken ?: ""
                build.a("auth", auth)
            }
            return f.f(build.build())
        }
    }
}
