/*
 * Declares three suspend Retrofit POST endpoints that open, read and close the export-to-YXNote
 * setting. Opening yields an ExportErrorModel payload, reading yields the config info, and closing
 * leaves the payload untyped.
 */
package collector.api

import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.export.model.ExportErrorModel
import com.obnevio.eldaren.http.ServiceApi
import com.obnevio.eldaren.mine.bean.ExportToYXNoteConfigInfo

import retrofit2.http.POST

interface ExportConfigApi : ServiceApi {

    // 开启导出功能
    @POST("/third/ever-collector/v1/openExportToYXNoteConfig")
    suspend fun openExportToYXNoteConfig(): ResponseJson<ExportErrorModel>

    // 获取导出功能相关信息
    @POST("/third/ever-collector/v1/getExportToYXNoteConfig")
    suspend fun getExportToYXNoteConfig(): ResponseJson<ExportToYXNoteConfigInfo>

    // 关闭导出功能
    @POST("/third/ever-collector/v1/closeExportToYXNoteConfig")
    suspend fun closeExportToYXNoteConfig():ResponseJson<Any>
}
