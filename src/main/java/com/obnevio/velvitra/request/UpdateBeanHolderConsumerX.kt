/*
 * Writes every UpdateDataBean it receives into holder.element; only the most recent one remains
 * for whoever reads the holder later.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import kotlin.jvm.internal.Ref
import io.reactivex.functions.Consumer

internal class UpdateBeanHolderConsumerX(val holder: Ref.ObjectRef<UpdateDataBean?>) : Consumer<UpdateDataBean> {
    override fun accept(updateBean: UpdateDataBean) {
        holder.element = updateBean
    }
}
