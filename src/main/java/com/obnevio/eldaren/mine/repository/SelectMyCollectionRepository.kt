/*
 * Loads the items a user may publish and publishes the chosen ones through CollectorApi. Listing
 * is a suspend call that runs in the caller's context, while publishing is handed to
 * publishMyCollectionFlow.
 */
package com.obnevio.eldaren.mine.repository

import collector.api.CollectorApi
import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.http.safeCallApi
import com.obnevio.eldaren.mine.bean.MyCollectionRequestModel
import com.obnevio.eldaren.mine.bean.PublishMyCollectionRequestModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class SelectMyCollectionRepository : EldarenUtil() {
    /**
     * This must be called from a coroutine, and it returns the safeCallApi result directly rather
     * than a flow.
     */
    suspend fun loadMyCollectionList(requestBody: MyCollectionRequestModel) =
        safeCallApi {
            EldarenApiManager.instance.getService(CollectorApi::class.java)
                .listPublishableItems(requestBody)
        }

    /**
     * A new publishMyCollectionFlow is created per call, and its work runs on IO.
     */
    fun publishMyCollection(requestModel: PublishMyCollectionRequestModel) =
        publishMyCollectionFlow(requestModel)
}
