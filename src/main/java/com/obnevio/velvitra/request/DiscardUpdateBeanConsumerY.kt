package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import zo.f_2

internal object DiscardUpdateBeanConsumerY : f_2<UpdateDataBean> {
    /**
     * Accepts any bean, null included, and leaves everything untouched.
     */
    override fun accept(updateDataBean: UpdateDataBean?) {
    }
}
