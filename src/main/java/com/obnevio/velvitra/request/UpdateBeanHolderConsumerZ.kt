/*
 * Captures stream emissions in the given Ref holder, replacing the previous bean each time, so the
 * last result can be read outside the stream.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import kotlin.jvm.internal.Ref
import io.reactivex.functions.Consumer

internal class UpdateBeanHolderConsumerZ(val holder: Ref.ObjectRef<UpdateDataBean?>) : Consumer<UpdateDataBean> {
    override fun accept(updateBean: UpdateDataBean) {
        holder.element = updateBean
    }
}
