package network

import okhttp3.Request

/** Builds requests to the app's servers. */
object RequestFactory {
    /** A request for [url], carrying the account's [authToken] in the "auth" header when there is one. */
    @JvmStatic
    fun createRequest(url: String, authToken: String?): Request.Builder {
        val builder = Request.Builder().url(url)
        if (authToken != null) builder.addHeader("auth", authToken)
        return builder
    }
}
