/*
 * For each SpaceBean, starts an update of its monolithUsn through CoSpaceHelper on the io
 * scheduler and observes the result on the main thread.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.SpaceBean
import helper.CoSpaceHelper
import io.reactivex.functions.Consumer

/**
 * 处理个人usn，用于触发更新个人usn接口，出错时忽略。
 */
internal object MonolithUsnSubscriber : Consumer<SpaceBean> {
    override fun accept(t: SpaceBean) {
        // Errors are turned into false and the result is not used, so a failed update is silent.
        CoSpaceHelper().updateMonolithUsn(t.monolithUsn).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).onErrorReturnItem(false).subscribe()
    }
}
