/*
 * OkHttp interceptor that raises the connect, read and write timeouts for two export endpoints
 * before it passes the request on. Each request is logged at level 4 when checked, and again when
 * it is extended.
 */
package com.obnevio.eldaren.http

import logging.Logger2
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

/*
 * 此拦截器主要限定一些耗时长的接口 请求超时至少为60s
 * */
class DynamicTimeoutInterceptor : Interceptor {
    companion object {
        /**
         * Matched case-insensitively anywhere in the full URL string, query included, not only
         * against the path.
         */
        private val longTimeoutPaths = listOf(
            "/third/ever-collector/v1/exportToYXNote",
            "/third/collector-res/v1/exportItem"
        )
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url().toString()
        if (Logger2.DEFAULT.isLoggable(4, null)) {
            Logger2.DEFAULT.log(4, null, null, "KDynamicTimeoutInterceptor intercept check url=$url")
        }
        val isLongTimeout = longTimeoutPaths.any { path ->
            url.contains(path, ignoreCase = true)
        }
        // Only matching requests get at least 60 seconds on all three chain durations. Every other request
        // keeps the client's settings.
        return if (isLongTimeout) {
            if (Logger2.DEFAULT.isLoggable(4, null)) {
                Logger2.DEFAULT.log(4, null, null, "KDynamicTimeoutInterceptor intercept change timeout to at least 60s, url=$url")
            }
            // maxOf only ever raises the timeouts. With the API manager's client (1 minute
            // connect, 10 minutes read and write), connect stays at 60000 ms and read and write
            // stay at 600000 ms. A 30 s setting would become 60 s.
            chain.withConnectTimeout(maxOf(chain.connectTimeoutMillis(), 60_000), TimeUnit.MILLISECONDS)
                .withReadTimeout(maxOf(chain.readTimeoutMillis(), 60_000), TimeUnit.MILLISECONDS)
                .withWriteTimeout(maxOf(chain.writeTimeoutMillis(), 60_000), TimeUnit.MILLISECONDS)
                .proceed(request)
        } else {
            chain.proceed(request)
        }
    }
}
