/*
 * Error consumer that wraps the throwable with ApiError.from and hands it to callback.onFailure,
 * skipping the call when callback is null.
 */
package com.obnevio.velvitra.request

import network.RequestCallback
import com.obnevio.retrofit.error.ApiError
import io.reactivex.functions.Consumer

internal class ThrowableCallbackConsumerX(val callback: RequestCallback?) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        callback?.onFailure(ApiError.from(throwable))
    }
}
