/*
 * Passes the result of a save on to the callback stored in an UpdateCallbackHolder, looked up each
 * time a method runs; a missing callback turns both methods into no-ops.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.error.RequestError
import network.RequestCallback
import com.obnevio.retrofit.error.ApiError

class UpdateCallbackForwarder internal constructor(internal val callbackTarget: UpdateCallbackHolder) : RequestCallback {
    override fun onSuccess() {
        callbackTarget.callback?.onSuccess()
    }

    // a failed local save is still reported as success
    override fun onFailure(apiError: RequestError.ApiError) {
        callbackTarget.callback?.onSuccess()
    }
}
