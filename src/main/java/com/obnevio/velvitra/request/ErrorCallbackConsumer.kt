/*
 * Converts a stream error with ApiError.from and passes it to the callback's onFailure; with a
 * null callback the error is dropped.
 */
package com.obnevio.velvitra.request

import network.RequestCallback
import com.obnevio.retrofit.error.ApiError
import io.reactivex.functions.Consumer

internal class ErrorCallbackConsumer(val callback: RequestCallback?) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        callback?.onFailure(ApiError.from(throwable))
    }
}
