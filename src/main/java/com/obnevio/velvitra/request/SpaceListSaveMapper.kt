/*
 * Maps each SpaceBean response to an Observable that emits that same bean. When status is 0, it
 * first saves the converted space list through CoSpaceHelper and zips the insert result with the
 * bean. Any other status skips the insert and zips a constant false instead.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.SpaceBean
import helper.CoSpaceHelper
import io.reactivex.Observable
import io.reactivex.functions.Function
import org.jetbrains.anko.info

/**
 * Description:
 * 负责处理协空间结果保存
 */
internal class SpaceListSaveMapper(private val owner: VelviTraRequest) : Function<SpaceBean, Observable<SpaceBean>> {

    override fun apply(t: SpaceBean): Observable<SpaceBean> = if (t.commonResponse.status == 0) {
        owner.info { "getSpaceList接口 插入数据库 CoSpaceHelper().insert" }

        // 将[SpaceBean]转为协空间列表，并进行数据库插入。
        val insertObservable = CoSpaceHelper().insert(SpaceBean.toVelviTraList(t)).onErrorReturnItem(false)
        val postObservable = Observable.just(t)
        insertObservable.zipWith(postObservable, SpaceBeanFirstCombiner)
    } else {
        val successObservable = Observable.just(false)
        val postObservable = Observable.just(t)
        successObservable.zipWith(postObservable, SpaceBeanSecondCombiner)
    }
}
