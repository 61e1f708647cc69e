package com.obnevio.eldaren.dialog

/**
 * Outcome of a loading call: onSuccess with its result, or onFailure with the error message.
 */
interface ApiCallback<T> {
    fun onSuccess(result: T?)

    fun onFailure(errorMsg: String)
}
