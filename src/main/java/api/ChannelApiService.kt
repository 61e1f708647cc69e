/*
 * Declares the discovery channel endpoints for Retrofit. Each is a suspend call that sends the
 * access token in the auth header and returns the raw Response, so callers must check the HTTP
 * status and read the body themselves.
 */
package api

import com.obnevio.discoveryinxiang.model.ChannelResponse
import com.obnevio.discoveryinxiang.model.ChannelUpdateRequest
import com.obnevio.discoveryinxiang.model.ListCategoryResponse
import com.obnevio.discoveryinxiang.model.UpdateChannelResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/** The discovery channels (categories): all of them with the user's choice, one channel's notes, and saving the choice. */
interface ChannelApiService {

    /**
     * Takes no query or body, so the auth token is the only input the service gets for this list.
     */
    @GET("/third/discovery/client/restful/public/category/list")
    suspend fun fetchAllChannels(@Header("auth") accessToken: String): Response<ListCategoryResponse>

    /**
     * Retrofit leaves a null pageBreak out of the query, and otherwise sends it beside pageSize to
     * pick the page of the category's notes.
     */
    @GET("/third/discovery/client/restful/public/category/blog-note")
    suspend fun getChannelByCategory(
        @Header("auth") accessToken: String,
        @Query("categoryId") categoryId: Int,
        @Query("pagination.pageSize") pageSize: Int,
        @Query("pagination.pageBreak") pageBreak: String?
    ): Response<ChannelResponse>

    /**
     * The request object goes out as the body, serialised by whichever converter the Retrofit
     * instance was built with.
     */
    @POST("/third/discovery/client/restful/public/category/update")
    suspend fun updateChannels(
        @Header("auth") accessToken: String,
        @Body channelUpdateRequest: ChannelUpdateRequest
    ): Response<UpdateChannelResponse>
}
