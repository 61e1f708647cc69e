/*
 * Wraps the three export-config requests (open, close, fetch) as flows that create an
 * ExportConfigApi service, run the call inside safeCallApi and emit its one result, with flowOn
 * moving that work onto the IO dispatcher.
 */
package com.obnevio.eldaren.mine.repository

import collector.api.ExportConfigApi
import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.http.safeCallApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * 偏好设置Repository
 */
class EldarenPreferenceRepository : EldarenUtil() {

    /**
     * Cold flow: no request is sent until it is collected, and each collection sends a new one.
     */
    fun openExportToYXNoteConfig() = flow {
        emit(safeCallApi {
            EldarenApiManager.create(ExportConfigApi::class.java).openExportToYXNoteConfig()
        })
    }.flowOn(Dispatchers.IO)

    fun closeExportToYXNoteConfig() = flow {
        emit(safeCallApi {
            EldarenApiManager.create(ExportConfigApi::class.java).closeExportToYXNoteConfig()
        })
    }.flowOn(Dispatchers.IO)

    fun requestExportToYXNoteConfig() = flow {
        emit(safeCallApi {
            EldarenApiManager.create(ExportConfigApi::class.java).getExportToYXNoteConfig()
        })
    }.flowOn(Dispatchers.IO)

}
