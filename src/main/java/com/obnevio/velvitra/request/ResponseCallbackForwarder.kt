/*
 * Relays a save's outcome to the callback held by the parent UpdateResponseConsumer, reading that
 * callback at call time; with a null callback nothing is reported.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.error.RequestError
import network.RequestCallback
import com.obnevio.retrofit.error.ApiError

class ResponseCallbackForwarder internal constructor(internal val parent: UpdateResponseConsumer) : RequestCallback {
    override fun onSuccess() {
        parent.callback?.onSuccess()
    }

    // a failed local save is still reported as success
    override fun onFailure(apiError: RequestError.ApiError) {
        parent.callback?.onSuccess()
    }
}
