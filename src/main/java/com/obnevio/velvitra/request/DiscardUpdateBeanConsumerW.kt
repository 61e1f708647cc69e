package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import zo.f_2

internal object DiscardUpdateBeanConsumerW : f_2<UpdateDataBean> {
    /**
     * Accepts any bean, null included, and deliberately does nothing with it.
     */
    override fun accept(updateDataBean: UpdateDataBean?) {
    }
}
