/*
 * Zip combiner that drops the insert result and passes the SpaceBean through, so the stream emits
 * the response itself.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.SpaceBean
import io.reactivex.functions.BiFunction

/**
 * 拼接[SpaceListSaveMapper]中insert的结果和postObservable，只返回SpaceBean
 */
internal object SpaceBeanFirstCombiner : BiFunction<Boolean, SpaceBean, SpaceBean> {
    override fun apply(t1: Boolean, t2: SpaceBean) = t2
}
