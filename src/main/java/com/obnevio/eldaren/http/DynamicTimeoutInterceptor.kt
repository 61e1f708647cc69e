package com.obnevio.eldaren.http

import logging.Logger2
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain
import java.util.concurrent.TimeUnit

/*
 * 此拦截器主要限定一些耗时长的接口 请求超时至少为60s
 * */
class DynamicTimeoutInterceptor : Interceptor {
    companion object {
        /**
         * Matching is a case-insensitive substring test on the full URL, so a path also matches
         * when more segments or a query follow it.
         */
        private val longTimeoutPaths = listOf(
            "/third/ever-collector/v1/exportToYXNote",
            "/third/collector-res/v1/exportItem"
        )
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val realChain = chain as RealInterceptorChain
        val request = realChain.request()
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
            (((realChain.withConnectTimeout(maxOf(realChain.connectTimeoutMillis(), 60_000), TimeUnit.MILLISECONDS) as RealInterceptorChain)
                .withReadTimeout(maxOf(realChain.readTimeoutMillis(), 60_000), TimeUnit.MILLISECONDS) as RealInterceptorChain)
                .withWriteTimeout(maxOf(realChain.writeTimeoutMillis(), 60_000), TimeUnit.MILLISECONDS) as RealInterceptorChain)
                .proceed(request)
        } else {
            realChain.proceed(request)
        }
    }
}
