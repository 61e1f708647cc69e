/*
 * Retrofit endpoints for resource files, each returned as a Call that the caller must execute or
 * enqueue. uploadResource posts a prepared RequestBody to a path from the host root. fetchResource
 * GETs whatever URL it is given. downloadResourceRange adds a caller-built Range header and uses
 * @Streaming, so the body is read from the network instead of being buffered whole.
 */
package com.obnevio.eldaren.repository.network

import com.obnevio.eldaren.bean.EldarenUploadResResponse
import com.obnevio.eldaren.http.ServiceApi
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ResourceApi : ServiceApi {

    /**
     * 上传资源文件
     */
    @POST("/third/collector-res/v1/upload-res")
    fun uploadResource(@Body requestBody: RequestBody): Call<EldarenUploadResResponse>

    /**
     * 下载资源
     */
    @GET
    fun fetchResource(@Url url: String): Call<ResponseBody>

    /**
     * 按范围流式下载资源
     */
    @Streaming
    @GET
    fun downloadResourceRange(@Header("Range") range: String, @Url url: String): Call<ResponseBody>
}
