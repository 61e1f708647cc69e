/*
 * Consumer whose accept ignores the UpdateDataBean it is given, including a null one.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.Consumer

internal object DiscardUpdateBeanConsumerY : Consumer<UpdateDataBean> {
    override fun accept(updateDataBean: UpdateDataBean?) {
    }
}
