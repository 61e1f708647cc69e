package request

import app.download.ResponseCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import network.HttpClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * One HTTP call being built: url, headers, parameters and body, then sent with [execute].
 * Without a body or fields it is a GET with the parameters in the query; otherwise a POST whose
 * body is the JSON text (when [json] is set or fields were [put]) or a form of the parameters.
 */
open class HttpRequest(private val client: HttpClient = HttpClient.getInstance()) {

    var url: String? = null
    var method: String? = null
    var tag: Any? = null
    var json: Boolean = false
    private var body: String? = null
    private val headers = LinkedHashMap<String, String>()
    private val params = LinkedHashMap<String, String>()
    private var fields: JSONObject? = null
    private var scopeJob: Job? = null

    fun url(url: String?): HttpRequest { this.url = url; return this }

    fun method(method: String?): HttpRequest { this.method = method; return this }

    fun tag(tag: Any?): HttpRequest { this.tag = tag; return this }

    fun addHeader(name: String, value: String?): HttpRequest {
        if (value != null) headers[name] = value
        return this
    }

    fun addParam(name: String, value: Any?): HttpRequest {
        if (value != null) params[name] = value.toString()
        return this
    }

    /** Adds a field to the JSON body. */
    fun put(name: String, value: Any?): HttpRequest {
        (fields ?: JSONObject().also { fields = it }).put(name, value)
        json = true
        return this
    }

    fun setBody(body: Any?): HttpRequest { this.body = body?.toString(); return this }

    /** Sends [body] (a JSON object or its text) as JSON. */
    fun jsonBody(body: Any?): HttpRequest { json = true; return setBody(body) }

    fun json(isJson: Boolean): HttpRequest { json = isJson; return this }

    /** Sends the account's cookies and auth with the call: marks it with the credentials header. */
    fun withCredentials(with: Boolean): HttpRequest {
        if (with) headers["withCredentials"] = "true" else headers.remove("withCredentials")
        return this
    }

    /** Cancels the call when [scope] ends. */
    fun bindScope(scope: CoroutineScope): HttpRequest {
        scopeJob = scope.coroutineContext[Job]
        return this
    }

    fun build(): Request {
        val target = url ?: throw IllegalStateException("no url")
        val builder = Request.Builder()
        headers.forEach { (k, v) -> builder.addHeader(k, v) }
        val text = body ?: fields?.toString()
        val post = text != null || "POST".equals(method, true) || (method == null && json)
        if (!post && !"POST".equals(method, true)) {
            val urlBuilder = (HttpUrl.parse(target) ?: throw IllegalArgumentException("bad url: $target")).newBuilder()
            params.forEach { (k, v) -> urlBuilder.addQueryParameter(k, v) }
            builder.url(urlBuilder.build())
            builder.method(method?.uppercase() ?: "GET", null)
        } else {
            val requestBody = if (text != null) {
                val urlBuilder = (HttpUrl.parse(target) ?: throw IllegalArgumentException("bad url: $target")).newBuilder()
                params.forEach { (k, v) -> urlBuilder.addQueryParameter(k, v) }
                builder.url(urlBuilder.build())
                RequestBody.create(MediaType.parse(if (json) JSON else TEXT), text)
            } else {
                builder.url(target)
                val form = FormBody.Builder()
                params.forEach { (k, v) -> form.add(k, v) }
                form.build()
            }
            builder.method(method?.uppercase() ?: "POST", requestBody)
        }
        tag?.let { builder.tag(Any::class.java, it) }
        return builder.build()
    }

    /** Runs the call on this thread and returns the response, or null when it failed (or could not be built). */
    fun execute(): Response? = try {
        client.okHttpClient.newCall(build()).execute()
    } catch (e: Exception) {
        HttpClient.logger.errorWithThrowable("request failed: $url", e)
        null
    }

    /** Queues the call; [callback] hears the result on the main thread. */
    fun execute(callback: ResponseCallback?) {
        val call = try {
            client.okHttpClient.newCall(build())
        } catch (e: Exception) {
            HttpClient.logger.errorWithThrowable("bad request: $url", e)
            callback?.let { cb -> HttpClient.handler.post { cb.onFailure(-1, e.toString()) } }
            return
        }
        client.track(tag, call)
        scopeJob?.invokeOnCompletion { if (it != null) call.cancel() }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                client.untrack(tag, call)
                if (call.isCanceled()) return
                callback?.let { cb -> HttpClient.handler.post { cb.onFailure(-1, e.toString()) } }
            }

            override fun onResponse(call: Call, response: Response) {
                client.untrack(tag, call)
                if (callback == null) {
                    response.close()
                } else if (response.isSuccessful) {
                    callback.onSuccess(response)
                } else {
                    val code = response.code()
                    val text = response.use { it.body()?.string() ?: it.message() }
                    HttpClient.handler.post { callback.onFailure(code, text) }
                }
            }
        })
    }

    /**
     * Queues the call; [onBody] gets the body of a successful response on the main thread, and an
     * empty JSON object ("{}") when the call failed, so the caller's branch for a reply without an
     * answer runs.
     */
    fun enqueue(onBody: (String) -> Unit) = execute(object : ResponseCallback() {
        override fun onSuccess(code: Int, body: String) = onBody(body)
        override fun onFailure(code: Int, msg: String) = onBody("{}")
    })

    companion object {
        const val JSON = "application/json; charset=utf-8"
        const val TEXT = "text/plain; charset=utf-8"
    }
}
