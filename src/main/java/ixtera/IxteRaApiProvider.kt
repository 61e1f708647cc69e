/*
 * Lazily creates and caches an IxteRaApi Retrofit client in a file-level variable, using the
 * account's service URL and long timeouts. The client is built only when the account is ready to
 * sync.
 */
package ixtera

import com.evernote.util.ServiceLocator
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * A plain top-level var with no volatile or locking, shared by every call to getOrCreateApi.
 */
private var cachedApi: IxteRaApi? = null

fun getOrCreateApi(): IxteRaApi {
    if (cachedApi == null) {
        val account = ServiceLocator.accountManager().account
        if (account.isReadyToSync()) {
            // Connect timeout is 60 s; read and write timeouts are 600 s.
            val client = OkHttpClient.Builder()
                .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(600 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(600 * 1000, TimeUnit.MILLISECONDS).build()

            val serviceUrl =
                ServiceLocator.accountManager().account.info().serviceUrl
            cachedApi = Retrofit.Builder()
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(serviceUrl)
                .build()
                .create(IxteRaApi::class.java)
        }
    }
    // If the account was not ready, cachedApi is still null here, and the !! throws
    // NullPointerException.
    return cachedApi!!
}
