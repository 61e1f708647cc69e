/*
 * Supplies URL stream handlers that send http and https through OkHttp-backed connections, but
 * only while the user is logged in or agreement has been seen. Each handler delegates to
 * openHttpConnection. That method either builds a connection from the shared lazy client or, while
 * blocked, registers UserAgreeReceiver once and returns null. The receiver sets agreed when
 * PrivacyDialog broadcasts its agree action.
 */
package com.obnevio.privacy

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import okhttp3.OkHttpClient
import okhttp3.internal.huc.OkHttpURLConnection
import okhttp3.internal.huc.OkHttpsURLConnection
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.net.URLStreamHandlerFactory

/**
 * 模仿OKHttp3的URLStreamHandlerFactory实现自定义Handler，不包含拦截器。
 * 用户未登录且未同意协议时不建立连接，收到同意协议的广播后再允许连接。
 * 用户已登录或已同意协议，直接连接。
 */
internal class YXURLStreamHandlerFactory : URLStreamHandlerFactory {
    /**
     * Built on first use; each connection derives its own client from it with newBuilder, which in
     * OkHttp shares the base client's connection pool and dispatcher.
     */
    private val okHttpClient = lazy { OkHttpClient.Builder().build() }
    /**
     * Written by the receiver on the main thread and read by connection threads, hence volatile;
     * it starts false on each instance and is only ever set to true.
     */
    @Volatile private var agreed : Boolean = false
    /**
     * Read and written only inside synchronized (i), which stops a second receiver from being
     * registered.
     */
    private var receiverRegistered = false

    override fun createURLStreamHandler(protocol: String?): URLStreamHandler? {
        // Returning null for other protocols leaves them to the JVM's default handlers.
        if (protocol != "http" && protocol != "https") return null
        return object : URLStreamHandler() {
            override fun getDefaultPort(): Int {
                return when (protocol) {
                    "http" -> 80
                    "https" -> 443
                    else -> throw AssertionError()
                }
            }

            override fun openConnection(url: URL): URLConnection? {
                return openHttpConnection(this@YXURLStreamHandlerFactory, url, null)
            }

            override fun openConnection(url: URL, proxy: Proxy): URLConnection? {
                return openHttpConnection(this@YXURLStreamHandlerFactory, url, proxy)
            }
        }
    }

    companion object {
        @JvmStatic
        private fun openHttpConnection(i: YXURLStreamHandlerFactory, url: URL, proxy: Proxy?): HttpURLConnection? {
            // Example: when the user is logged out and has not agreed, the first call registers
            // the receiver and returns null. After the agree broadcast, the next https call
            // returns an OkHttpsURLConnection.
            if (ServiceLocator.accountManager().isLoggedIn() || i.agreed) {
                when (url.protocol) {
                    "https" -> {
                        val builder: OkHttpClient.Builder = i.okHttpClient.value.newBuilder()
                        // A null proxy, which comes from the one-argument openConnection, leaves
                        // the choice of proxy to the client's ProxySelector.
                        builder.proxy(proxy)
                        val client = builder.build()
                        return OkHttpsURLConnection(url, client)
                    }
                    "http" -> {
                        val builder: OkHttpClient.Builder = i.okHttpClient.value.newBuilder()
                        builder.proxy(proxy)
                        val client = builder.build()
                        return OkHttpURLConnection(url, client)
                    }
                }
                // Only reached when the URL's protocol is neither https nor http.
                throw IllegalArgumentException("Unexpected protocol: " + url.protocol)
            } else {
                synchronized (i) {
                    if (!i.receiverRegistered) {
                        i.receiverRegistered = true
                        val receiver = i.UserAgreeReceiver()
                        Evernote.getAppContext().registerReceiver(
                            receiver,
                            IntentFilter("com.obnevio.action.USER_AGREE_PRIVACY"),
                            Context.RECEIVER_NOT_EXPORTED
                        )
                    }
                }
            }

            return null
        }
    }

    internal inner class UserAgreeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            agreed = true
        }
    }
}
