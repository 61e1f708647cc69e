package http

import okhttp3.Request

object HttpRequests {

    /** A GET request builder for [url]. */
    @JvmStatic
    fun newRequestBuilder(url: String): Request.Builder = Request.Builder().url(url)
}
