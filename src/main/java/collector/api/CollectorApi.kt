/*
 * Declares the collector service's HTTP endpoints as Retrofit suspend functions, each a POST whose
 * reply is unwrapped into a ResponseJson envelope around a typed payload. The collection config
 * travels both ways with one type: getCollectionConfig returns a PublishConfigInfo, and
 * applyCollectionConfig sends one back as its body.
 */
package collector.api

import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.http.ServiceApi
import com.obnevio.eldaren.mine.bean.CollectorUserInfo
import com.obnevio.eldaren.mine.bean.MyCollectionRemoteModel
import com.obnevio.eldaren.mine.bean.MyCollectionRequestModel
import com.obnevio.eldaren.mine.bean.MyCollectorDataModel
import com.obnevio.eldaren.mine.bean.PublishConfigInfo
import com.obnevio.eldaren.mine.bean.PublishMyCollectionRequestModel
import com.obnevio.eldaren.mine.bean.UserExtendInfo
import com.obnevio.eldaren.mine.bean.UserInfo
import com.obnevio.eldaren.mine.bean.UserStatisticsInfo

import retrofit2.http.Body
import retrofit2.http.POST

interface CollectorApi : ServiceApi {

    /**
     * The request model is sent as the POST body, unlike getMyCollectionList, which posts with no
     * parameters.
     */
    @POST("/third/ever-collector/collection/v1/listPublishableItems")
    suspend fun listPublishableItems(
        @Body body: MyCollectionRequestModel
    ): ResponseJson<MyCollectionRemoteModel>

    @POST("/third/ever-collector/collection/v1/getMyCollectionList")
    suspend fun getMyCollectionList(
    ): ResponseJson<MyCollectorDataModel>

    @POST("/third/ever-collector/v1/getUserInfo")
    suspend fun getUserInfo(): ResponseJson<UserInfo>

    @POST("/third/ever-collector/collection/v1/getCollectionConfig")
    suspend fun getCollectionConfig(): ResponseJson<PublishConfigInfo>

    /**
     * The reply payload is declared as Any, so no model class is bound to it.
     */
    @POST("/third/ever-collector/collection/v1/publishCollectionItemBatch")
    suspend fun publishCollectionItemBatch(
        @Body body: PublishMyCollectionRequestModel
    ): ResponseJson<Any>

    @POST("/third/ever-collector/v1/getUserExtendInfo")
    suspend fun getUserExtendInfo(): ResponseJson<UserExtendInfo>

    @POST("/third/ever-collector/v1/getUserStatisticsInfo")
    suspend fun getUserStatisticsInfo(): ResponseJson<UserStatisticsInfo>

    @POST("/third/ever-collector/v1/getUserCollectorInfo")
    suspend fun getUserCollectorInfo(): ResponseJson<CollectorUserInfo>

    /**
     * Answers with an Int payload rather than the updated config.
     */
    @POST("/third/ever-collector/collection/v1/applyCollectionConfig")
    suspend fun applyCollectionConfig(
        @Body body: PublishConfigInfo
    ): ResponseJson<Int>
}
