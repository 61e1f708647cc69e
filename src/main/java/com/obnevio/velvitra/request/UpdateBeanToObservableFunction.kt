/*
 * Turns an update result into the observable the stream continues with. When the status is 11022,
 * it zips the result of SpaceNoteHelper.checkSpaces on the given names with the same bean, and
 * LocalDeleteMergeFunction sets the status to 0 if the check emits true. Any other status is
 * passed on unchanged as a single-item observable.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import space.SpaceNoteHelper
import io.reactivex.internal.operators.observable.ObservableJust
import java.util.Objects
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class UpdateBeanToObservableFunction(val names: Array<String>) : Function<UpdateDataBean, Observable<UpdateDataBean>> {
    override fun apply(updateBean: UpdateDataBean): Observable<UpdateDataBean> {
        return if (updateBean.commonResponse.status == 11022) {
            val checkSpacesObservable = SpaceNoteHelper().checkSpaces(names.toList())
            val updateBeanObservable = io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableJust(updateBean))
            Objects.requireNonNull(updateBeanObservable, "other is null")
            Observable.zip(checkSpacesObservable, updateBeanObservable, LocalDeleteMergeFunction)
        } else {
            io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableJust(updateBean))
        }
    }
}
