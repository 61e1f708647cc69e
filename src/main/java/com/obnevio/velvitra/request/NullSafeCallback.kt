/*
 * Wraps a nullable RequestCallback and forwards onSuccess and onError to it, doing nothing when it
 * is null.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.error.RequestError
import network.RequestCallback
import com.obnevio.retrofit.error.ApiError

/**
 * 防止空指针问题，带入的callback可能是空值
 */
class NullSafeCallback(private val callback: RequestCallback?) : RequestCallback {
    override fun onSuccess() {
        callback?.onSuccess()
    }

    /**
     * The elvis gives Unit when callback is null.
     */
    override fun onError(e: RequestError.ApiError) = callback?.onError(e) ?: Unit
}
