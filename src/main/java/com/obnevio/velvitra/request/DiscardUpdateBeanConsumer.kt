/*
 * Accepts an update result, null included, and ignores it, for subscriptions that need no success
 * handling.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.Consumer

internal object DiscardUpdateBeanConsumer : Consumer<UpdateDataBean> {
    override fun accept(updateDataBean: UpdateDataBean?) {
    }
}
