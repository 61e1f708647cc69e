package network

import android.os.Handler
import android.os.Looper
import logging.TaggedLogger
import okhttp3.Call
import okhttp3.OkHttpClient
import request.HttpRequest2
import java.util.concurrent.TimeUnit

/**
 * The app's shared HTTP client: hands out request builders, runs their calls on one OkHttp
 * client, keeps running calls by tag so they can be cancelled, and posts results on [handler].
 */
class HttpClient private constructor() {

    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    private val callsByTag = HashMap<Any, MutableList<Call>>()

    fun newRequest(): HttpRequest2 = HttpRequest2(this)

    /** A builder for a GET. */
    fun get(): HttpRequest2 = newRequest().also { it.method("GET") }

    /** A builder for a POST. */
    fun post(): HttpRequest2 = newRequest().also { it.method("POST") }

    /** Remembers [call] under [tag] until it ends. */
    fun track(tag: Any?, call: Call) {
        if (tag == null) return
        synchronized(callsByTag) { callsByTag.getOrPut(tag) { ArrayList() }.add(call) }
    }

    fun untrack(tag: Any?, call: Call) {
        if (tag == null) return
        synchronized(callsByTag) {
            val calls = callsByTag[tag] ?: return
            calls.remove(call)
            if (calls.isEmpty()) callsByTag.remove(tag)
        }
    }

    /** Cancels every running call made with [tag]. */
    fun cancelTag(tag: Any?) {
        if (tag == null) return
        val calls = synchronized(callsByTag) { callsByTag.remove(tag) } ?: return
        calls.forEach { it.cancel() }
    }

    companion object {
        /** Results of queued calls are delivered on the main thread through this handler. */
        @JvmField
        val handler = Handler(Looper.getMainLooper())

        @JvmField
        val logger: TaggedLogger = TaggedLogger.forClass(HttpClient::class.java)

        private val INSTANCE by lazy { HttpClient() }

        @JvmStatic
        fun getInstance(): HttpClient = INSTANCE

        @JvmStatic
        fun instance(): HttpClient = INSTANCE

        @JvmStatic
        fun getDefault(): HttpClient = INSTANCE

        @JvmStatic
        fun builder(): HttpClient = INSTANCE
    }
}
