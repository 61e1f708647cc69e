package errors

import com.obnevio.retrofit.error.ApiError
import network.RequestCallback

/** Error messages and the reporting of request errors to their callbacks. */
object ErrorReporter {
    /** [prefix] followed by the text of [detail]. */
    @JvmStatic
    fun concat(prefix: String, detail: Any?): String = prefix + detail

    /** Reports an error with [message] and server status [code] to [callback]. */
    @JvmStatic
    fun reportError(message: String, code: Int, callback: RequestCallback?) {
        callback?.onError(ApiError(message, code))
    }

    /** Reports a failed request to [callback]: an HTTP error keeps its status (see [ApiError.from]). */
    @JvmStatic
    fun handleError(throwable: Throwable, callback: RequestCallback?) {
        callback?.onError(ApiError.from(throwable))
    }
}
