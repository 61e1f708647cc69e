/*
 * Declares the Retrofit POST endpoints for clipped items and their content, comments, tags, title,
 * read, star and archive state, plus the collection square, subscription and display-config calls,
 * all on paths starting from the base URL's host root. Suspend methods return the parsed
 * ResponseJson when awaited in a coroutine; Call methods do nothing until the caller executes or
 * enqueues them; @Cacheable methods return a Flow of CachedResponse handled by the annotated
 * CachePolicy, with the needCache flag sent as the NEED_CACHE_HEADER header. listCollectionItems
 * and listCollectionItemsCached post to the same path and differ only in return style and caching.
 */
package com.obnevio.eldaren.repository.network

import app.cache.Cacheable
import cache.CachePolicy
import com.evernote.cache.bean.CachedResponse
import com.obnevio.eldaren.bean.GetCategoryTagsResponse
import com.obnevio.eldaren.bean.GetRecommendCollectionPublicListResponse
import com.obnevio.eldaren.bean.GetShowConfigResponse
import com.obnevio.eldaren.bean.GetSpecialCollectionCardResponse
import com.obnevio.eldaren.bean.GetSubscribedCollectionItemListResponse
import com.obnevio.eldaren.bean.SolviraCommentResponse
import com.obnevio.eldaren.bean.SolviraSearchResult
import com.obnevio.eldaren.bean.ListCollectionItemsResponse
import com.obnevio.eldaren.bean.ListCollectionsResponse
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.WidgetHighLightResponse
import com.obnevio.eldaren.http.ServiceApi
import com.obnevio.eldaren.repository.network.body.CollectionItemCountWithoutTagRequest
import com.obnevio.eldaren.repository.network.body.CollectionItemCountWithoutTagResponse
import com.obnevio.eldaren.repository.network.body.DealSubscribeCollectionRequest
import com.obnevio.eldaren.repository.network.body.DeleteSolviraCommentRequest
import com.obnevio.eldaren.repository.network.body.DeleteSolviraRequest
import com.obnevio.eldaren.repository.network.body.EmptyResponse
import com.obnevio.eldaren.repository.network.body.GetCategoryTagsRequest
import com.obnevio.eldaren.repository.network.body.GetCollectionCommentListRequest
import com.obnevio.eldaren.repository.network.body.GetCollectionCommentListWithoutTagRequest
import com.obnevio.eldaren.repository.network.body.GetCollectionCommentListWithoutTagResponse
import com.obnevio.eldaren.repository.network.body.GetCollectionItemListRequest
import com.obnevio.eldaren.repository.network.body.GetCollectionItemListWithoutTagRequest
import com.obnevio.eldaren.repository.network.body.GetCollectionItemListWithoutTagResponse
import com.obnevio.eldaren.repository.network.body.GetSolviraContentRequest
import com.obnevio.eldaren.repository.network.body.GetSolviraContentResponse
import com.obnevio.eldaren.repository.network.body.GetSolviraMetaRequest
import com.obnevio.eldaren.repository.network.body.GetSolviraMetaResponse
import com.obnevio.eldaren.repository.network.body.GetSolviraSummaryRequest
import com.obnevio.eldaren.repository.network.body.GetSolviraSummaryResponse
import com.obnevio.eldaren.repository.network.body.GetNewlyAddedTagsResponse
import com.obnevio.eldaren.repository.network.body.GetRecommendCollectionPublicListRequest
import com.obnevio.eldaren.repository.network.body.GetReviewCollectionListRequest
import com.obnevio.eldaren.repository.network.body.GetReviewCommentListRequest
import com.obnevio.eldaren.repository.network.body.GetSubscribedCollectionItemListRequest
import com.obnevio.eldaren.repository.network.body.GetUnReadCollectionListRequest
import com.obnevio.eldaren.repository.network.body.SolviraArchiveRequest
import com.obnevio.eldaren.repository.network.body.SolviraGetTagsRequest
import com.obnevio.eldaren.repository.network.body.SolviraGetTagsResponse
import com.obnevio.eldaren.repository.network.body.SolviraSaveFeedbackRequest
import com.obnevio.eldaren.repository.network.body.SolviraSaveReadRequest
import com.obnevio.eldaren.repository.network.body.SolviraStarRequest
import com.obnevio.eldaren.repository.network.body.SolviraTotalResponse
import com.obnevio.eldaren.repository.network.body.SolviraUpdateTagsRequest
import com.obnevio.eldaren.repository.network.body.SolviraUpdateTitleRequest
import com.obnevio.eldaren.repository.network.body.ListSquareCollectionItemsRequest
import com.obnevio.eldaren.repository.network.body.SaveSolviraCommentRequest
import com.obnevio.eldaren.repository.network.body.SaveSolviraContentRequest
import com.obnevio.eldaren.repository.network.body.SaveSolviraContentResponse
import com.obnevio.eldaren.repository.network.body.SaveSolviraRequest
import com.obnevio.eldaren.repository.network.body.SaveSolviraResponse
import com.obnevio.eldaren.repository.network.body.UpdateSolviraCommentRequest
import kotlinx.coroutines.flow.Flow
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import java.util.HashMap

/**
 * 剪藏APi
 */
interface SolviraApi : ServiceApi {

    /**
     * kollection张数统计
     */
    @POST("/third/ever-collector/v1/getCollectionItemCountWithoutTag")
    suspend fun getCollectionItemCountWithoutTag(@Body request: CollectionItemCountWithoutTagRequest): ResponseJson<CollectionItemCountWithoutTagResponse>

    /**
     * 获取未添加过标签的剪藏摘要列表
     */
    @POST("/third/ever-collector/v1/getCollectionCommentListWithoutTag")
    suspend fun getCollectionCommentListWithoutTag(@Body requestBody: GetCollectionCommentListWithoutTagRequest):
        ResponseJson<GetCollectionCommentListWithoutTagResponse>

    /**
     * 获取未添加过标签 或者 指定标签剪藏列表
     */
    @POST("/third/ever-collector/v2/getCollectionItemListWithoutTag")
    suspend fun getCollectionItemListWithoutTag(
        @Body requestBody: GetCollectionItemListWithoutTagRequest
    ): ResponseJson<GetCollectionItemListWithoutTagResponse>

    /**
     * 获取摘要
     */
    @POST("/third/ast/client/summary/getSummaryV2")
    fun getSummary(@Body request: GetSolviraSummaryRequest): Call<GetSolviraSummaryResponse>

    /**
     * 编辑剪藏标题
     */
    @POST("/third/ever-collector/v1/updateItemTitle")
    suspend fun updateItemTitle(@Body request: SolviraUpdateTitleRequest): ResponseJson<EmptyResponse>

    /**
     * 保存编辑剪藏
     */
    @POST("/third/ever-collector/v1/saveItemContent")
    fun saveItemContent(@Body request: SaveSolviraContentRequest): Call<ResponseJson<SaveSolviraContentResponse>>

    /**
     * 获取剪藏编辑内容
     */
    @POST("/third/ever-collector/v1/getCollectionItemContent")
    suspend fun getCollectionItemContent(@Body request: GetSolviraContentRequest): ResponseJson<GetSolviraContentResponse>

    /**
     * 获取剪藏元数据
     */
    @POST("/third/ever-collector/v2/getCollectionItemMate")
    suspend fun getCollectionItemMeta(@Body request: GetSolviraMetaRequest): ResponseJson<GetSolviraMetaResponse>

    /**
     * 删除剪藏
     */
    @POST("/third/ever-collector/v1/deleteCollectionItem")
    suspend fun deleteCollectionItem(@Body request: DeleteSolviraRequest): ResponseJson<SolviraTotalResponse>

    /**
     * 归档剪藏
     */
    @POST("/third/ever-collector/v1/archiveCollectionItem")
    fun archiveCollectionItem(@Body request: SolviraArchiveRequest): Call<ResponseJson<SolviraTotalResponse>>

    /**
     * 保存剪藏
     */
    @POST("/third/ever-collector/v1/saveCollectionItem")
    fun saveCollectionItem(@Body request: SaveSolviraRequest): Call<ResponseJson<SaveSolviraResponse>>

    /**
     * 设置文章星标状态
     */
    @POST("/third/ever-collector/v1/updateRemark")
    fun updateRemark(@Body request: SolviraStarRequest): Call<ResponseJson<EmptyResponse>>

    /**
     * 获取同步更新的标签
     */

    @POST("/third/customized-tag/v1/getNewlyAddedTagsByUserId")
    suspend fun getNewlyAddedTagsByUserId(@Body param: HashMap<String, Any>):
        ResponseJson<GetNewlyAddedTagsResponse>

    /**
     * 保存反馈
     */
    @POST("/third/ever-collector/v1/saveFeedback")
    fun saveFeedback(@Body request: SolviraSaveFeedbackRequest): Call<ResponseJson<EmptyResponse>>

    /**
     * 获取剪藏列表
     */
    @POST("/third/ever-collector/v2/getCollectionItemList")
    suspend fun getCollectionItemList(@Body requestBody: GetCollectionItemListRequest): ResponseJson<SolviraSearchResult>

    /**
     * 获取未阅读剪藏列表
     */
    @POST("/third/ever-collector/v1/getUnReadCollectionList")
    suspend fun getUnReadCollectionList(@Body requestBody: GetUnReadCollectionListRequest): ResponseJson<SolviraSearchResult>

    /**
     * 保存已读
     */
    @POST("/third/ever-collector/v1/saveReading")
    fun saveReading(@Body request: SolviraSaveReadRequest): Call<ResponseJson<EmptyResponse>>

    /**
     * 获取回顾剪藏列表
     */
    @POST("/third/ever-collector/v1/getReviewCollectionList")
    suspend fun getReviewCollectionList(@Body requestBody: GetReviewCollectionListRequest): ResponseJson<SolviraSearchResult>

    /**
     * 回顾高亮列表
     */
    @POST("/third/ever-collector/v1/getReviewCommentList")
    suspend fun getReviewCommentList(@Body requestBody: GetReviewCommentListRequest): ResponseJson<WidgetHighLightResponse>

    /**
     * 获取剪藏摘要
     */
    @POST("/third/ever-collector/v1/getCollectionCommentList")
    suspend fun getCollectionCommentList(@Body requestBody: GetCollectionCommentListRequest): ResponseJson<SolviraCommentResponse>

    /**
     * 保存剪藏摘要到服务端
     */
    @POST("/third/ever-collector/v1/saveItemComment")
    fun saveItemComment(@Body request: SaveSolviraCommentRequest): Call<ResponseJson<EmptyResponse>>

    /**
     * 删除剪藏摘要
     */
    @POST("/third/ever-collector/v1/deleteItemCommentByCommentGuid")
    fun deleteItemComment(@Body request: DeleteSolviraCommentRequest): Call<ResponseJson<EmptyResponse>>

    /**
     * 更新剪藏摘要
     */
    @POST("/third/ever-collector/v1/updateItemCommentsByCommentGuid")
    fun updateItemComment(@Body request: UpdateSolviraCommentRequest): Call<ResponseJson<EmptyResponse>>

    /**
     * 更新标签
     */
    @POST("/third/ever-collector/v1/updateAllTagsByItemGuid")
    fun updateAllTags(
        @Body request: SolviraUpdateTagsRequest
    ): Call<ResponseJson<SolviraUpdateTagsRequest>>

    /**
     * 获取标签
     */
    @POST("/third/ever-collector/v1/getTagsByItemGuid")
    suspend fun getTagsByItemGuid(
        @Body request: SolviraGetTagsRequest
    ): ResponseJson<SolviraGetTagsResponse>

    /**
     * 获取收藏夹广场（官方与用户订阅）列表
     */
    @POST("/third/ever-collector/collection/v1/listCollectionItems")
    suspend fun listCollectionItems(@Body request: ListSquareCollectionItemsRequest):
        ResponseJson<ListCollectionItemsResponse>

    /**
     * 获取收藏夹广场（官方与用户订阅）列表
     */
    @POST("/third/ever-collector/collection/v1/listCollectionItems")
    @Cacheable(strategy = CachePolicy.WITHOUT_NET_REQUEST_CACHE)
    fun listCollectionItemsCached(
        @Body request: ListSquareCollectionItemsRequest,
        @Header("NEED_CACHE_HEADER") needCache: Boolean
    ):
        Flow<CachedResponse<ResponseJson<ListCollectionItemsResponse>>>

    /**
     * 私享/公共
     */
    @POST("/third/ever-collector/collection/v1/listCollections")
    @Cacheable(strategy = CachePolicy.WITHOUT_NET_REQUEST_CACHE)
    fun listCollections(
        @Body request: ListSquareCollectionItemsRequest,
        @Header("NEED_CACHE_HEADER") needCache: Boolean
    ):
        Flow<CachedResponse<ResponseJson<ListCollectionsResponse>>>

    /**
     * 获取官方推荐收藏夹列表
     */
    @POST("/third/ever-collector/collection/v1/getRecommendCollectionPublicList")
    @Cacheable(strategy = CachePolicy.WITHOUT_NET_REQUEST_CACHE)
    fun getRecommendCollectionPublicList(
        @Body request: GetRecommendCollectionPublicListRequest,
        @Header("NEED_CACHE_HEADER") needCache: Boolean
    )
        : Flow<CachedResponse<ResponseJson<GetRecommendCollectionPublicListResponse>>>

    /**
     * 获取已订阅收藏夹的剪藏列表
     */
    @POST("/third/ever-collector/collection/v1/getSubscribedCollectionItemList")
    @Cacheable(strategy = CachePolicy.WITHOUT_NET_REQUEST_CACHE)
    fun getSubscribedCollectionItemList(
        @Body request: GetSubscribedCollectionItemListRequest,
        @Header("NEED_CACHE_HEADER") needCache: Boolean
    ):
        Flow<CachedResponse<ResponseJson<GetSubscribedCollectionItemListResponse>>>

    /**
     * 获取对应收藏夹merchantGuid的标签列表
     */
    @POST("/third/ever-collector/collection/v1/getCategoryTags")
    @Cacheable(strategy = CachePolicy.WITHOUT_NET_REQUEST_CACHE)
    fun getCategoryTags(
        @Body request: GetCategoryTagsRequest,
        @Header("NEED_CACHE_HEADER") needCache: Boolean
    ): Flow<CachedResponse<ResponseJson<GetCategoryTagsResponse>>>

    /**
     * 处理收藏夹订阅
     */
    @POST("/third/ever-collector/collection/v1/dealSubscribeCollection")
    suspend fun dealSubscribeCollection(@Body request: DealSubscribeCollectionRequest): ResponseJson<EmptyResponse>

    /**
     * 初始化获取配置
     */
    @POST("/third/ever-collector/collection/v1/getShowConfig")
    @Cacheable(strategy = CachePolicy.IF_NO_CACHE_THEN_NET, cachePeriod = 86400000)
    fun getShowConfig(
        @Header("NEED_CACHE_HEADER") needCache: Boolean
    ): Flow<CachedResponse<ResponseJson<GetShowConfigResponse>>>

    @POST("/third/ever-collector/v1/specialCard")
    suspend fun getSpecialCard(): ResponseJson<GetSpecialCollectionCardResponse>
}
