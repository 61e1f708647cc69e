package network

import com.obnevio.retrofit.error.RequestError

/** Result of a space API request: the values it returned, or the API error. */
interface RequestCallback {
    fun onSuccess(vararg objects: Any?)

    fun onError(apiError: RequestError.ApiError?)
}
