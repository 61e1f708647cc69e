/*
 * Declares Retrofit calls to the RTE version service for a note identified by shard ID and guid.
 * One lists versions a page at a time; the other restores a snapshot by posting a NoteVersion
 * body. Both return raw ResponseBody calls and send the token plus an account-type header.
 */
package ixtera

import com.evernote.ui.note.bean.NoteVersion
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * <p>
 * 描述：RTE版本列表接口
 * </p>
 */
interface IxteRaApi {

    /**
     * The timestamp acts as the paging offset and pageSize as the limit, both placed in the URL
     * path.
     */
    @GET("/third/rte/version/list/{shardID}/{guid}/offset/{timestamp}/limit/{pageSize}")
    @Headers("Content-Type: application/json")
    fun fetchVersionList(
        @Path("shardID") shardID: String,
        @Path("guid") guid: String,
        @Path("timestamp") timestamp: Long,
        @Path("pageSize") pageSize: Int,
        @Header("auth") token: String,
        @Header("yxbj-account-type") type: Int,
    ): Call<ResponseBody>

    /**
     * Makes the version with snapshot [snapshot] the current content of note [guid]; [version]
     * describes it. Same service and headers as [fetchVersionList].
     */
    @POST("/third/rte/version/restore/{shardID}/{guid}/{snapshot}")
    @Headers("Content-Type: application/json")
    fun restoreVersion(
        @Path("shardID") shardID: String,
        @Path("guid") guid: String,
        @Path("snapshot") snapshot: String,
        @Body version: NoteVersion,
        @Header("auth") token: String,
        @Header("yxbj-account-type") type: Int,
    ): Call<ResponseBody>

    /**
     * The companion declares nothing itself; it gives extension functions an IxteRaApi.Companion
     * receiver.
     */
    companion object
}
