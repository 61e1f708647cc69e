/*
 * Calls two ItemVideoApi endpoints: one gets download info for an item and one saves a video URL
 * for it. Each call wraps its arguments in a request body and runs through safeCallApi, which
 * returns a ResponseJson.
 */
package com.obnevio.eldaren.repository

import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.VideoDownloadResponse
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.http.safeCallApi
import com.obnevio.eldaren.repository.network.ItemVideoApi
import com.obnevio.eldaren.repository.network.body.GetItemVideoDownloadInfoRequest
import com.obnevio.eldaren.repository.network.body.SaveItemVideoRequest

class SolviraVideoRepository : EldarenUtil() {

    /**
     * The service is created on first use and then reused by both requests.
     */
    private val apiLazy: ItemVideoApi by lazy {
        EldarenApiManager.instance.getService(ItemVideoApi::class.java)
    }

    suspend fun requestVideoDownloadInfo(itemGuid: String?): ResponseJson<VideoDownloadResponse> {
        return safeCallApi {
            val request = GetItemVideoDownloadInfoRequest(itemGuid)
            apiLazy.getItemVideoDownloadInfo(request)
        }
    }

    suspend fun saveItemVideo(itemGuid: String?, videoUrl: String?): ResponseJson<VideoDownloadResponse> {
        return safeCallApi {
            val request = SaveItemVideoRequest(itemGuid, videoUrl)
            apiLazy.saveItemVideo(request)
        }
    }
}
