/*
 * Declares the Retrofit endpoints that save a video for an item and fetch its download
 * information; both are suspend calls with typed request bodies.
 */
package com.obnevio.eldaren.repository.network

import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.VideoDownloadResponse
import com.obnevio.eldaren.http.ServiceApi
import com.obnevio.eldaren.repository.network.body.GetItemVideoDownloadInfoRequest
import com.obnevio.eldaren.repository.network.body.SaveItemVideoRequest
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Both replies carry VideoDownloadResponse, so saving also returns download info.
 */
interface ItemVideoApi : ServiceApi {

	/**
	 * 保存一个视频
	 */
	@POST("/third/ever-collector/v1/saveItemVideo")
	suspend fun saveItemVideo(@Body param: SaveItemVideoRequest): ResponseJson<VideoDownloadResponse>

	/**
	 * 用于获取视频的下载链接
	 */
	@POST("/third/ever-collector/v1/getItemVideoDownloadInfo")
	suspend fun getItemVideoDownloadInfo(@Body param: GetItemVideoDownloadInfoRequest): ResponseJson<VideoDownloadResponse>
}
