/*
 * Holds one Retrofit instance for the app, built from the current account's service URL. The
 * instance is built only when the account is ready to sync; otherwise it stays null. getRetrofit
 * retries the build on each call while it is null, and reset clears it so the next call rebuilds
 * it. Service getters create RetrofitApiService on that instance.
 */
package app.network

import api.RetrofitApiService
import com.evernote.util.ServiceLocator
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 *
 * 全局retrofit，baseUrl取自当前账户信息
 *
 */
class ApiClient {

    /**
     * Null until the account is ready to sync, and again after reset.
     */
    internal var retrofit: Retrofit? = null

    /**
     * Private, so the companion's eager instance is the only one; building it already tries
     * initRetrofit.
     */
    private constructor() {
        initRetrofit()
    }

    fun reset() {
        retrofit = null
    }

    /**
     * Retries the build on every call while the instance is null; may still return null.
     */
    fun getRetrofit(): Retrofit? {
        if (retrofit == null) {
            initRetrofit()
        }
        return retrofit
    }

    fun createApiService(): RetrofitApiService {
        // The !! throws when the account is not yet ready to sync, because the instance is then
        // null.
        return getRetrofit()!!.create(RetrofitApiService::class.java)
    }

    /** The co-space service, on the same client as [createApiService]. */
    fun getVelviTraService(): RetrofitApiService = createApiService()

    private fun initRetrofit() {
        // Replaces the process-wide RxJava error handler on each build; errors that reach it are
        // dropped.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(ErrorConsumer)

        val accountManager = ServiceLocator.accountManager()
        val account = accountManager.account
        if (account.isReadyToSync()) {
            // 60 seconds to connect, 600 seconds each for reads and writes.
            val httpClient = OkHttpClient.Builder()
                .connectTimeout(60 * 1000L, TimeUnit.MILLISECONDS)
                .readTimeout(600 * 1000L, TimeUnit.MILLISECONDS)
                .writeTimeout(600 * 1000L, TimeUnit.MILLISECONDS)
                .build()

            // Falls back to the fixed default host when the account has no service URL.
            val baseUrl = ServiceLocator.accountManager()
                .account
                .info()
                .serviceUrl
                ?: "https://app.notes.example"

            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }
    }

    companion object {
        @JvmField
        val instance = ApiClient()

        @JvmStatic
        fun getInstance(): ApiClient {
            return instance
        }
    }

    /**
     * Swallows every throwable passed to the global RxJava handler.
     */
    private object ErrorConsumer : io.reactivex.functions.Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // 忽略错误
        }
    }
}
