/*
 * Consumes an UpdateDataBean without acting on it; the value, even null, is simply discarded.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.Consumer

internal object DiscardUpdateBeanConsumerW : Consumer<UpdateDataBean> {
    override fun accept(updateDataBean: UpdateDataBean?) {
    }
}
