/*
 * Lazily builds and caches one Retrofit client for AiApi, with Gson and RxJava2 adapters, pointed
 * at the account's service URL or a fixed fallback host. Creation runs under a lock on this object
 * after a volatile null check, and only when the account is ready to sync. Otherwise the method
 * returns null, and a later call tries again.
 */
package ai

import com.evernote.util.ServiceLocator
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import io.reactivex.functions.Consumer

object AiApiProvider {

    @Volatile
    private var cachedApi: AiApi? = null

    fun getOrCreateApi(): AiApi? {
        if (cachedApi == null) {
            synchronized(this) {
                // Installs a global RxJava error handler that drops errors RxJava cannot deliver;
                // this runs on each entry into the lock while the cache is still null.
                io.reactivex.plugins.RxJavaPlugins.setErrorHandler(IgnoreErrorConsumer)
                val account = ServiceLocator.accountManager().account
                if (account.isReadyToSync()) {
                    // Connect timeout is 60 s; read and write timeouts are 600 s, so long AI
                    // responses are not cut off.
                    val client = OkHttpClient.Builder()
                        .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                        .readTimeout(600 * 1000, TimeUnit.MILLISECONDS)
                        .writeTimeout(600 * 1000, TimeUnit.MILLISECONDS).build()
                    cachedApi = Retrofit.Builder()
                        .client(client)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl(serviceUrl)
                        .build()
                        .create(AiApi::class.java)
                }
            }
        }
        return cachedApi
    }

    val serviceUrl: String
        get() {
            // The account info may carry no service URL, in which case the fixed host below is
            // used.
            var url = ServiceLocator.accountManager().account.info().serviceUrl
            if (url == null) {
                url = "https://app.notes.example"
            }
            return url
        }

    // Ignores every error it receives
    private object IgnoreErrorConsumer : Consumer<Throwable> {

        /**
         * Returning normally instead of rethrowing means undeliverable errors routed here are
         * silently discarded.
         */
        override fun accept(throwable: Throwable): Unit = Unit
    }
}
