package com.obnevio.eldaren.mine.repository

import collector.api.CollectorApi
import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.http.safeCallApi
import com.obnevio.eldaren.mine.bean.UserExtendInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class SettingRepository : EldarenUtil() {

    fun getUserExtendInfo(): Flow<ResponseJson<UserExtendInfo>> {
        // Cold flow: every collect makes a new extended user info request, run on IO by flowOn. Values
        // still arrive on the collector's own dispatcher.
        return flow {
            val statisticsInfo = safeCallApi {
                EldarenApiManager
                    .getService(CollectorApi::class.java)
                    .getUserExtendInfo()
            }
            emit(statisticsInfo)
        }.flowOn(Dispatchers.IO)
    }
}
