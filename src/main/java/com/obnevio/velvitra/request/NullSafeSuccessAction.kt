package com.obnevio.velvitra.request

import io.reactivex.functions.Action
import network.RequestCallback

/** Reports success to [callback], which may be null, when the stream completes. */
class NullSafeSuccessAction(private val callback: RequestCallback?) : Action {
    override fun run() {
        callback?.onSuccess()
    }
}
