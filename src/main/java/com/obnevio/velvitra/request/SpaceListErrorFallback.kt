package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.SpaceBean
import io.reactivex.functions.Function
import org.jetbrains.anko.info

/** Turns a failed space-list request into a reply with status 1000 and the error's message, so it is handled as an error reply. */
internal class SpaceListErrorFallback(private val owner: VelviTraRequest) : Function<Throwable, SpaceBean> {
    override fun apply(error: Throwable): SpaceBean {
        owner.info { "getSpaceList接口 出错:$error" }
        return SpaceBean().apply {
            commonResponse.status = 1000
            commonResponse.msg = error.message ?: ""
        }
    }
}
