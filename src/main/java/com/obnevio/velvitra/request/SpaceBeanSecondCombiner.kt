/*
 * Zip combiner for the non-zero status branch of SpaceListSaveMapper; it ignores the Boolean and
 * returns the SpaceBean unchanged.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.SpaceBean
import io.reactivex.functions.BiFunction

/**
 * Description:负责错误处理
 * 不需要输入参数ignore
 */
internal object SpaceBeanSecondCombiner : BiFunction<Boolean, SpaceBean, SpaceBean> {
    override fun apply(ignored: Boolean, tempSpaceBean: SpaceBean) = tempSpaceBean
}
