package api

import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.export.model.ExportErrorModel
import com.obnevio.eldaren.export.model.ExportRequestModel
import com.obnevio.eldaren.http.ServiceApi
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming

/** Export of a collected item: as a file stream, or into a note (paths as in DynamicTimeoutInterceptor). */
interface ExportApi : ServiceApi {

    // 导出为文件流
    @Streaming
    @POST("/third/collector-res/v1/exportItem")
    fun requestExportStream(
        @Header("identity") identity: String,
        @Query("itemGuid") itemGuid: String,
        @Query("exportContentType") exportContentType: Int,
        @Query("exportRemoteType") exportRemoteType: Int
    ): Call<ResponseBody>

    // 导出到笔记
    @POST("/third/ever-collector/v1/exportToYXNote")
    suspend fun exportNote(@Body request: ExportRequestModel): ResponseJson<ExportErrorModel>
}
