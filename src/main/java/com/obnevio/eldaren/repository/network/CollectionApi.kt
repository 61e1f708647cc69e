/*
 * Declares Retrofit suspend POST endpoints for collection actions: batch publishing, unpublishing,
 * sharing, subscribing, liking, disliking, favoriting, and reading the publish config. Each
 * request object is sent as the JSON body through @Body, and every reply comes wrapped in
 * ResponseJson. Endpoints that return no data use EmptyResponse as the payload type.
 */
package com.obnevio.eldaren.repository.network

import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.ShareUrlResponse
import com.obnevio.eldaren.http.ServiceApi
import com.obnevio.eldaren.mine.bean.PublishConfigInfo
import com.obnevio.eldaren.repository.network.body.CollectionItemShareUrlRequest
import com.obnevio.eldaren.repository.network.body.CollectionShareUrlRequest
import com.obnevio.eldaren.repository.network.body.DealSubscribeCollectionRequest
import com.obnevio.eldaren.repository.network.body.EmptyResponse
import com.obnevio.eldaren.repository.network.body.LikeCollectionItemRequest
import com.obnevio.eldaren.repository.network.body.PublishCollectionItemBatchRequest
import com.obnevio.eldaren.repository.network.body.PublishSolviraCommonRequest
import com.obnevio.eldaren.repository.network.body.PublishSolviraFavoriteResponse
import com.obnevio.eldaren.repository.network.body.UnPublishCollectionItemRequest

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 集合相关接口
 */
interface CollectionApi : ServiceApi {

    /**
     * The batch of items is sent in a single request body; the reply carries no payload.
     */
    @POST("/third/ever-collector/collection/v1/publishCollectionItemBatch")
    suspend fun publishItemBatch(@Body body: PublishCollectionItemBatchRequest): ResponseJson<EmptyResponse>

    @POST("/third/ever-collector/collection/v1/shareCollection")
    suspend fun shareCollection(@Body body: CollectionShareUrlRequest): ResponseJson<ShareUrlResponse>

    @POST("/third/ever-collector/collection/v1/dealSubscribeCollection")
    suspend fun dealSubscribeCollection(@Body body: DealSubscribeCollectionRequest): ResponseJson<EmptyResponse>

    /**
     * This is the only endpoint here with no body, though it still uses POST.
     */
    @POST("/third/ever-collector/collection/v1/getCollectionConfig")
    suspend fun getCollectionConfig(): ResponseJson<PublishConfigInfo>

    /**
     * It takes the same request type as getCollectionItemShareUrl, but its path has no
     * "/collection" segment, so the path alone picks the endpoint.
     */
    @POST("/third/ever-collector/v1/getItemShareUrl")
    suspend fun getItemShareUrl(@Body body: CollectionItemShareUrlRequest): ResponseJson<ShareUrlResponse>


    /**
     * 获取集合条目的分享链接
     */
    @POST("/third/ever-collector/collection/v1/getCollectionItemShareUrl")
    suspend fun getCollectionItemShareUrl(@Body body: CollectionItemShareUrlRequest): ResponseJson<ShareUrlResponse>

    /**
     * Dislike and like share LikeCollectionItemRequest, so only the path decides which action the
     * server takes.
     */
    @POST("/third/ever-collector/collection/v1/disLikeCollectionItem")
    suspend fun dislikeCollectionItem(@Body body: LikeCollectionItemRequest): ResponseJson<EmptyResponse>

    @POST("/third/ever-collector/collection/v1/unPublishCollectionItem")
    suspend fun unpublishCollectionItem(@Body body: UnPublishCollectionItemRequest): ResponseJson<EmptyResponse>

    /**
     * A like sends the same body shape as dislikeCollectionItem above.
     */
    @POST("/third/ever-collector/collection/v1/likeCollectionItem")
    suspend fun likeCollectionItem(@Body body: LikeCollectionItemRequest): ResponseJson<EmptyResponse>

    /**
     * This one takes PublishSolviraCommonRequest and returns PublishSolviraFavoriteResponse rather
     * than EmptyResponse.
     */
    @POST("/third/ever-collector/collection/v1/collectionItemFavorite")
    suspend fun collectionItemFavorite(
        @Body request: PublishSolviraCommonRequest
    ): ResponseJson<PublishSolviraFavoriteResponse>

}
