package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import kotlin.jvm.internal.Ref
import zo.f_2

/**
 * Keeps the received bean for UpdateStatusAction, which reads this same holder.
 */
internal class UpdateBeanHolderConsumer(val holder: Ref.ObjectRef<UpdateDataBean?>) : f_2<UpdateDataBean> {
    override fun accept(updateBean: UpdateDataBean) {
        holder.element = updateBean
    }
}
