package com.obnevio.velvitra.request

import callback.CoSpaceCallback
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.error.VelviTraError
import io.reactivex.functions.Consumer
import org.jetbrains.anko.info

/** Hands a space-list reply to [callback]: the bean on status 0, else the status and message as the error. */
internal class SpaceSaveObserver(private val owner: VelviTraRequest, private val callback: CoSpaceCallback) : Consumer<SpaceBean> {
    override fun accept(bean: SpaceBean) {
        owner.info { "getSpaceList接口 status:${bean.commonResponse.status}" }
        if (bean.commonResponse.status == 0) {
            callback.onResult(bean)
        } else {
            callback.onFailure(VelviTraError.RequestException(bean.commonResponse.msg, bean.commonResponse.status))
        }
    }
}
