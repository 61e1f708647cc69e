/*
 * Merges a local-move flag into an update result; if the flag is true the bean's status is
 * overwritten with 0, else it is returned unchanged.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.BiFunction

internal object LocalMoveMergeFunction : BiFunction<Boolean, UpdateDataBean, UpdateDataBean> {
    override fun apply(localMove: Boolean, updateBean: UpdateDataBean): UpdateDataBean {
        return updateBean.apply {
            if (localMove) {
                commonResponse.status = 0
            }
        }
    }
}
