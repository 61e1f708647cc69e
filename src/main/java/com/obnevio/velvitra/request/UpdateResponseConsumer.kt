/*
 * Handles the server's update response. A non-null bean with status 0 is saved through the shared
 * VelviTraRequest, which is created on first use. A ResponseCallbackForwarder relays the outcome
 * of that save to this consumer's callback. Any other status is reported to the callback as a
 * ServerError carrying the response's message and status.
 */
package com.obnevio.velvitra.request

import network.RequestCallback
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ApiError
import io.reactivex.functions.Consumer

internal class UpdateResponseConsumer(val callback: RequestCallback?) : Consumer<UpdateDataBean?> {
    override fun accept(updateDataBean: UpdateDataBean?) {
        if (updateDataBean != null && updateDataBean.commonResponse?.status == 0) {
            if (VelviTraRequest.instance == null) {
                synchronized(VelviTraRequest::class.java) {
                    if (VelviTraRequest.instance == null) VelviTraRequest.instance = VelviTraRequest()
                }
            }
            VelviTraRequest.instance!!.saveUpdateData(updateDataBean, ResponseCallbackForwarder(this))
        } else {
            callback?.onFailure(ApiError.ServerError(updateDataBean!!.commonResponse.msg,
                    updateDataBean.commonResponse.status))
        }
    }
}
