/*
 * Saves a dress-up selection by sending a SaveDressUpRequest to the DressUpApi service and
 * returning the outcome as ResponseJson<Boolean>. Every save goes through the lazily created
 * service and through safeCallApi.
 */
package com.obnevio.eldaren.repository

import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.http.safeCallApi
import com.obnevio.eldaren.repository.network.DressUpApi
import com.obnevio.eldaren.repository.network.body.SaveDressUpRequest

class SolviraDressedSkinRepository : EldarenUtil() {

    /**
     * Built on first use through EldarenApiManager, so creating the repository performs no
     * service lookup.
     */
    private val service: DressUpApi by lazy {
        EldarenApiManager.instance.getService(DressUpApi::class.java)
    }

    /**
     * Suspends until safeCallApi finishes the service call, so callers must invoke it from a
     * coroutine.
     */
    suspend fun saveDressUp(request: SaveDressUpRequest): ResponseJson<Boolean> {
        return safeCallApi { service.saveDressUp(request) }
    }
}
