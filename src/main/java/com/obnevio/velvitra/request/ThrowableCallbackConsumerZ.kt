/*
 * Forwards stream errors, converted by ApiError.from, to the callback's onFailure; a null callback
 * makes accept do nothing.
 */
package com.obnevio.velvitra.request

import network.RequestCallback
import com.obnevio.retrofit.error.ApiError
import io.reactivex.functions.Consumer

internal class ThrowableCallbackConsumerZ(val callback: RequestCallback?) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        callback?.onFailure(ApiError.from(throwable))
    }
}
