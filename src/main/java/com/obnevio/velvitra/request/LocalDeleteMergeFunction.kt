/*
 * Combines a local-delete flag with an update result: a true flag sets the result's status to 0,
 * changing and returning the same bean.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.BiFunction

internal object LocalDeleteMergeFunction : BiFunction<Boolean, UpdateDataBean, UpdateDataBean> {
    override fun apply(localDelete: Boolean, updateBean: UpdateDataBean): UpdateDataBean {
        return updateBean.apply {
            if (localDelete) {
                commonResponse.status = 0
            }
        }
    }
}
