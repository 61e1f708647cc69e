/*
 * Wraps one batch publish request for collection items in a cold flow, running it on the IO
 * dispatcher through safeCallApi.
 */
package com.obnevio.eldaren.mine.repository

import collector.api.CollectorApi
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.http.safeCallApi
import com.obnevio.eldaren.mine.bean.PublishMyCollectionRequestModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

fun publishMyCollectionFlow(requestBody: PublishMyCollectionRequestModel) = flow {
    val resp = safeCallApi{
        EldarenApiManager
            .getService(CollectorApi::class.java)
            .publishCollectionItemBatch(requestBody)
    }
    // Emits once per collect, so each new collect resends the request.
    emit(resp)
}.flowOn(Dispatchers.IO)
