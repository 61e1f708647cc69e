/*
 * Fetches the current user's collection list through CollectorApi and passes the wrapped response
 * to a flow collector the caller supplies.
 */
package com.obnevio.eldaren.mine.repository

import collector.api.CollectorApi
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.http.safeCallApi
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.mine.bean.MyCollectorDataModel
import kotlinx.coroutines.flow.FlowCollector

class MineCollectorInfoFlow {
    suspend fun collect(collector: FlowCollector<ResponseJson<MyCollectorDataModel>>) {
        // Emits at most one value per call, and no dispatcher is applied, so the request runs in
        // the caller's coroutine context.
        collector.emit(
            safeCallApi {
                EldarenApiManager.instance.getService(CollectorApi::class.java).getMyCollectionList()
            }
        )
    }
}
