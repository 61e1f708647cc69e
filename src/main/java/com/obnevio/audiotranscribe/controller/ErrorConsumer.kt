/*
 * Passes Rx errors to a ResponseCallback by casting each value to Throwable and wrapping it in a
 * new Exception.
 */
package com.obnevio.audiotranscribe.controller

import app.dispatch.ResponseCallback
import io.reactivex.functions.Consumer

internal class ErrorConsumer<T>(private val callback: ResponseCallback) : Consumer<T> {
    override fun accept(response: T) {
        val exception = response as Throwable
        callback.onError(Exception(exception))
    }
}
