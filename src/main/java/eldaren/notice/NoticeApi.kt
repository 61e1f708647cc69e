/*
 * Declares a Retrofit endpoint that posts a NoticeRequestModel to fetch history notices. The call
 * suspends until a NoticeRemoteModel is returned, and the caller supplies the user-agent header.
 */
package eldaren.notice

import com.obnevio.eldaren.http.ServiceApi
import com.obnevio.eldaren.notice.model.NoticeRemoteModel
import com.obnevio.eldaren.notice.model.NoticeRequestModel
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface NoticeApi : ServiceApi {
    @POST("/third/notification/notification/fetchHistoryNotices")
    suspend fun fetchHistoryNotices(
        @Body noticeRequestModel: NoticeRequestModel,
        @Header("user-agent") agent: String
    ): NoticeRemoteModel
}
