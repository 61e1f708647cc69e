/*
 * Builds OkHttp clients that cache responses on disk under the app cache directory and treat every
 * response as fresh for a fixed time, whatever the server sent. The interceptor is added at
 * network level, so its rewritten headers are what the cache stores and later reads.
 */
package app.http

import android.content.Context
import androidx.annotation.VisibleForTesting
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

/**
 * 创建 OkHttp 客户端
 * 每次调用 createClient() 都是新的客户端实例
 * 使用 10MB 的磁盘缓存，并添加拦截器，统一所有响应的缓存时间为 30 分钟
 */
class OkHttpClientFactory(private val context: Context) {
    /**
     * 创建客户端
     */
    fun createClient(): OkHttpClient {

        return OkHttpClient.Builder().apply {
            this.addNetworkInterceptor(CacheControlInterceptor())
            this.cache(
                Cache(
                    File(context.cacheDir, "http_cache"),
                    10 * 1024 * 1024.toLong()
                )
            )
        }.build()
    }

    @VisibleForTesting
    class CacheControlInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val response: Response = (chain as RealInterceptorChain).proceed(chain.request())
            val cacheControl: CacheControl = CacheControl.Builder().maxAge(30, TimeUnit.MINUTES).build()
            return response.newBuilder().apply {
                this.removeHeader("Pragma")
                this.removeHeader("Cache-Control")
                this.header("Cache-Control", cacheControl.toString())
            }.build()
        }
    }
}
