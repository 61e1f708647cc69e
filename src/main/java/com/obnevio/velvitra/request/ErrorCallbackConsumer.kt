package com.obnevio.velvitra.request

import callbacks.RequestCallback
import com.obnevio.retrofit.error.ApiError
import zo.f_2

internal class ErrorCallbackConsumer(val callback: RequestCallback?) : f_2<Throwable> {
    override fun accept(throwable: Throwable) {
        // Errors are converted by ApiError.from; with no callback nothing is reported.
        callback?.onFailure(ApiError.from(throwable))
    }
}
