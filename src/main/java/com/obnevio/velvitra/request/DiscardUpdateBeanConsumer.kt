package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import zo.f_2

/**
 * Accepts any bean, null included, and does nothing with it.
 */
internal object DiscardUpdateBeanConsumer : f_2<UpdateDataBean> {
    override fun accept(updateDataBean: UpdateDataBean?) {
    }
}
