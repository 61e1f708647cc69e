/*
 * Exposes user info, user statistics and collector info; the first two create a fresh CollectorApi
 * service per call, while collector info comes from MineCollectorInfoFlow.
 */
package com.obnevio.eldaren.mine.repository

import collector.api.CollectorApi
import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.http.safeCallApi
import com.obnevio.eldaren.mine.bean.UserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class MineRepository : EldarenUtil() {
    /**
     * Runs in the caller's coroutine context with no dispatcher switch, unlike the flow methods
     * below, which move their upstream work to IO.
     */
    suspend fun getUserInfo(): ResponseJson<UserInfo> {
        return safeCallApi { EldarenApiManager.create(CollectorApi::class.java).getUserInfo() }
    }

    fun getUserStatisticsInfo() = flow {
        emit(safeCallApi {
            EldarenApiManager.create(CollectorApi::class.java).getUserStatisticsInfo()
        })
    }.flowOn(Dispatchers.IO)

    /**
     * Emission is delegated to MineCollectorInfoFlow and runs on IO.
     */
    fun getMineCollectorInfoFlow() = flow { MineCollectorInfoFlow().collect(this) }.flowOn(Dispatchers.IO)
}
