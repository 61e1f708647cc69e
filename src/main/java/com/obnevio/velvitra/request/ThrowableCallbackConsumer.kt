package com.obnevio.velvitra.request

import callbacks.RequestCallback
import com.obnevio.retrofit.error.ApiError
import zo.f_2

internal class ThrowableCallbackConsumer(val callback: RequestCallback?) : f_2<Throwable> {
    override fun accept(throwable: Throwable) {
        // No callback means the failure is dropped; otherwise it goes through ApiError.from.
        callback?.onFailure(ApiError.from(throwable))
    }
}
