/*
 * Requests that one item, identified by its guid, be exported, wrapping the export API call in a
 * flow that emits one response.
 */
package com.obnevio.eldaren.export.repository

import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.export.model.ExportErrorModel
import com.obnevio.eldaren.export.model.ExportRequestModel
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.http.safeCallApi
import api.ExportApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class ExportRepository: EldarenUtil() {

    /**
     * The flow is cold, so no request is sent until it is collected, and each collection sends a
     * new one.
     */
    fun requestExportToYXNote(itemGuid: String): Flow<ResponseJson<ExportErrorModel>> = flow {
        val res = safeCallApi {
            EldarenApiManager.instance.getService(ExportApi::class.java)
                .exportNote(ExportRequestModel(itemGuid))
        }
        emit(res)
    }.flowOn(Dispatchers.IO)

}
