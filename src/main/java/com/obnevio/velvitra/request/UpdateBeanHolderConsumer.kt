/*
 * Stores each emitted UpdateDataBean in the shared holder, overwriting any earlier value, so code
 * holding the same Ref can read the latest result.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import kotlin.jvm.internal.Ref
import io.reactivex.functions.Consumer

internal class UpdateBeanHolderConsumer(val holder: Ref.ObjectRef<UpdateDataBean?>) : Consumer<UpdateDataBean> {
    override fun accept(updateBean: UpdateDataBean) {
        holder.element = updateBean
    }
}
