/*
 * An Action that acts on the update bean a consumer stored earlier in the shared holder. A
 * non-zero status ends in callback.onFailure with a ServerError built from the message and status.
 * Status 0 saves the bean through the shared VelviTraRequest and calls callback.onSuccess once the
 * save reports back.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.error.RequestError
import network.RequestCallback
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ApiError
import kotlin.jvm.internal.Ref
import io.reactivex.functions.Action

internal class UpdateStatusAction(val holder: Ref.ObjectRef<UpdateDataBean?>, val callback: RequestCallback?) : Action {
    override fun run() {
        // Precondition: a bean must already be in the holder before run, or this line throws
        // NullPointerException.
        val updateDataBean = holder.element!!
        if (updateDataBean.commonResponse.status != 0) {
            callback?.onFailure(ApiError.ServerError(holder.element!!.commonResponse.msg,
                    holder.element!!.commonResponse.status))
            return
        }

        // The shared VelviTraRequest is created the first time it is needed.
        if (VelviTraRequest.instance == null) {
            synchronized(VelviTraRequest::class.java) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (VelviTraRequest.instance == null) VelviTraRequest.instance = VelviTraRequest()
            }
        }
        VelviTraRequest.instance!!.saveUpdateData(holder.element!!, object : RequestCallback {
            override fun onSuccess() {
                callback?.onSuccess()
            }

            // a failed local save is still reported as success
            override fun onFailure(apiError: RequestError.ApiError) {
                callback?.onSuccess()
            }

        })
    }
}
