/*
 * Lazily builds one Retrofit MaterialApi for the signed-in account and caches it until
 * clearService drops it. Bodies go through Gson, calls return RxJava 2 types, and the base URL is
 * the account's service URL, so a cleared cache is rebuilt for whichever account is current.
 */
package com.obnevio.library.http

import com.evernote.util.ServiceLocator
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object LibraryServiceProvider {

  private var serviceInstance: MaterialApi? = null

  fun getService(): MaterialApi {
    if (serviceInstance == null) {
      // Set each time the cache is empty; it swallows every error RxJava routes to its global
      // handler, for the whole process.
      io.reactivex.plugins.RxJavaPlugins.setErrorHandler(ErrorIgnoringConsumer)
      val accountManager = ServiceLocator.accountManager()
      val account = accountManager.account
      val isReadyToSync = account.isReadyToSync()
      // When the account is not ready, nothing is cached and the !! below throws
      // NullPointerException, so callers need a ready account.
      if (isReadyToSync) {
        val client = OkHttpClient.Builder().apply {
          connectTimeout(60_000, TimeUnit.MILLISECONDS)
          readTimeout(600_000, TimeUnit.MILLISECONDS)
          writeTimeout(600_000, TimeUnit.MILLISECONDS)
        }.build()
        val url = ServiceLocator.accountManager().account.accountInfo.serviceUrl
        serviceInstance = Retrofit.Builder().apply {
          client(client)
          addConverterFactory(GsonConverterFactory.create())
          addCallAdapterFactory(RxJava2CallAdapterFactory.create())
          baseUrl(url)
        }.build().create(MaterialApi::class.java)
      }
    }
    return serviceInstance!!
  }

  fun clearService() {
    this.serviceInstance = null
  }

  /** Swallows every error passed to it. */
  private object ErrorIgnoringConsumer : io.reactivex.functions.Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
  }

}
