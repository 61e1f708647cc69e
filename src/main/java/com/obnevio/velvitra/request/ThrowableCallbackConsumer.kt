/*
 * Reports each throwable to the optional callback as a failure after ApiError.from converts it;
 * without a callback the error is ignored.
 */
package com.obnevio.velvitra.request

import network.RequestCallback
import com.obnevio.retrofit.error.ApiError
import io.reactivex.functions.Consumer

internal class ThrowableCallbackConsumer(val callback: RequestCallback?) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        callback?.onFailure(ApiError.from(throwable))
    }
}
