/*
 * Checks each SpaceBean and reports an ApiError.BusinessError to the optional callback when the
 * bean or its commonResponse is null, or its status is not 0. A status of 0 makes no call.
 */
package com.obnevio.velvitra.request

import network.RequestCallback
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.error.ApiError
import io.reactivex.functions.Consumer

/**
 * 专处理用于处理协空间返回错误值.
 *
 * 对错误做统一处理，转为[ApiError.BusinessError]对象处理
 */
internal class SpaceResponseErrorHandler(
    private val callback: RequestCallback?
) : Consumer<SpaceBean> {

    override fun accept(spaceBean: SpaceBean?) {
        //将status不为0的错误进行处理，设计全部协空间错误处理
        if (spaceBean == null || spaceBean.commonResponse == null || spaceBean.commonResponse.status != 0) {
            // When no status is available, the code falls back to ApiError.REQUEST_FAILED; the
            // message may be null.
            callback?.onError(ApiError.BusinessError(spaceBean?.commonResponse?.msg, spaceBean?.commonResponse?.status ?: ApiError.REQUEST_FAILED))
        }
    }
}
