/*
 * Wraps blocking and suspending API calls so that failures come back as a ResponseJson carrying an
 * Error instead of as an exception. Both paths pass a received body through validateResponse,
 * which attaches an Error built from the status code and message when isSuccess reports failure.
 * The mGsonParser field hands other code the parser shared with EldarenApiManager.
 */
package com.obnevio.eldaren.http

import app.util.AppUtils
import com.obnevio.eldaren.bean.Error
import com.obnevio.eldaren.bean.ResponseJson
import retrofit2.Call

object RetrofitService {
    /**
     * The plain parser the websocket store reads and writes its rows with.
     */
    @JvmField
    val mGsonParser: com.google.gson.Gson = EldarenApiManager.gson
}

fun <T> callApi(call: () -> Call<ResponseJson<T>>): ResponseJson<T> {
    var responseJson: ResponseJson<T>
    try {
        val response = call().execute()
        val body = response.body()
        // A call that returns no body becomes an error result, so callers inspect one object
        // instead of checking for null.
        if (body == null) {
            responseJson = ResponseJson<T>(error = Error(NullPointerException("response body is null")))
        } else {
            responseJson = body
            // check response code
            validateResponse(responseJson)
        }
    } catch (e: Exception) {
        // dump exception if api execute error
        AppUtils.logError("【RetrofitService】", e)
        responseJson = ResponseJson<T>(error = Error(e))
    }
    return responseJson
}

private fun <T> validateResponse(responseJson: ResponseJson<T>): ResponseJson<T> {
    // A missing status is read as code 0 and a missing message as an empty string.
    val responseCode = responseJson.status?.code ?: 0
    if (!responseJson.isSuccess()) {
        val message = responseJson.status?.message ?: ""
        responseJson.error = Error(responseCode, message)
        // The log call is wrapped so that a logger failure cannot turn a failed response into a
        // thrown exception.
        runCatching {
            AppUtils.logDebug("RetrofitService responseCode is $responseCode error is ${responseJson.error}")
        }
    }
    return responseJson
}

/**
 * Suspending form of callApi for service methods that return ResponseJson directly; any Exception
 * thrown by call becomes an error result.
 */
suspend fun <T> safeCallApi(call: suspend () -> ResponseJson<T>): ResponseJson<T> {
    return try {
        val responseJson = call()
        validateResponse(responseJson)
        responseJson
    } catch (e: Exception) {
        ResponseJson<T>(error = Error(e))
    }
}
