/*
 * Reports a possibly null CommonResponse on success or an exception on failure.
 */
package app.dispatch

import com.obnevio.library.bean.CommonResponse

/**
 * 响应回调接口
 *
 */
interface ResponseCallback {
    fun onSuccess(commonResponse: CommonResponse?)
    fun onError(e: Exception)
}
