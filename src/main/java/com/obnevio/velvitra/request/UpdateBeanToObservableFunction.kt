package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import helper.SpaceNoteHelper
import io.reactivex.internal.operators.observable.j0_2
import java.util.Objects
import vo.t_2
import zo.j_2

internal class UpdateBeanToObservableFunction(val names: Array<String>) : j_2<UpdateDataBean, t_2<UpdateDataBean>> {
    override fun apply(updateBean: UpdateDataBean): t_2<UpdateDataBean> {
        // Only status 11022 runs the space check; every other bean is emitted unchanged.
        return if (updateBean.commonResponse.status == 11022) {
            val checkSpacesObservable = SpaceNoteHelper().checkSpaces(names.toList())
            val updateBeanObservable = fp.a_2.k(j0_2(updateBean))
            Objects.requireNonNull(updateBeanObservable, "other is null")
            // LocalDeleteMergeFunction sets the bean's status to 0 when it gets true with the
            // bean.
            t_2.N0(checkSpacesObservable, updateBeanObservable, LocalDeleteMergeFunction)
        } else {
            fp.a_2.k(j0_2(updateBean))
        }
    }
}
