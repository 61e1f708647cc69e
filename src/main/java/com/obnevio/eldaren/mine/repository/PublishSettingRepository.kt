/*
 * Offers publish-setting requests to CollectorApi as cold flows: reading the collection config,
 * reading the user's collection list, and applying a new config. Nothing is sent until a flow is
 * collected, and each collection repeats the request on the IO dispatcher.
 */
package com.obnevio.eldaren.mine.repository

import collector.api.CollectorApi
import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.http.safeCallApi
import com.obnevio.eldaren.mine.bean.PublishConfigInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * 发布设置 Repository
 */
class PublishSettingRepository : EldarenUtil() {
    fun requestPublishConfigInfo() = flow {
        emit(safeCallApi {
            EldarenApiManager.instance.getService(CollectorApi::class.java)
                .getCollectionConfig()
        })
    }.flowOn(Dispatchers.IO)

    /**
     * Uses the same endpoint as MineCollectorInfoFlow, but here the call is wrapped in a flow that
     * runs on IO.
     */
    fun requestMyCollectorInfo() = flow {
        emit(safeCallApi {
            EldarenApiManager.instance.getService(CollectorApi::class.java)
                .getMyCollectionList()
        })
    }.flowOn(Dispatchers.IO)

    fun applyPublishConfig(newConfig: PublishConfigInfo) = flow {
        emit(safeCallApi {
            EldarenApiManager.instance.getService(CollectorApi::class.java)
                .applyCollectionConfig(newConfig)
        })
    }.flowOn(Dispatchers.IO)
}
