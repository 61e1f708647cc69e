package com.obnevio.eldaren.repository.network

import app.cache.Cacheable
import cache.CachePolicy
import com.evernote.cache.bean.CachedResponse
import com.obnevio.eldaren.bean.SolviraRoomRes
import com.obnevio.eldaren.bean.MineRoomStatistics
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.http.ServiceApi
import com.obnevio.eldaren.repository.network.body.CreateRoomRequest
import com.obnevio.eldaren.repository.network.body.GetSubscribedCollectionListRequest
import com.obnevio.eldaren.repository.network.body.ListCollectionItemsRequest
import com.obnevio.eldaren.repository.network.body.ListCollectionResponse
import com.obnevio.eldaren.repository.network.body.RoomListResponse
import com.obnevio.eldaren.repository.network.body.RoomTagsResponse
import kotlinx.coroutines.flow.Flow
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import java.util.HashMap

/**
 * kolle房间
 */
interface RoomApi : ServiceApi {

    /**
     * 获取分享房间标签接口
     */
    @POST("/third/ever-collector/collection/v1/getCategoryTags")
    suspend fun getRoomTags(): ResponseJson<RoomTagsResponse>

    /**
     * 检验用户是否可以创建分享房间
     */
    @POST("/third/ever-collector/collection/v1/checkCreateCollection")
    suspend fun checkCreateCollection(): ResponseJson<Any?>

    /**
     * 房间删除接口
     */
    @POST("/third/ever-collector/collection/v1/deleteCollection")
    suspend fun deleteCollection(@Body params: CreateRoomRequest): ResponseJson<Any?>

    /**
     * 获取我的房间统计数据
     */
    @POST("/third/ever-collector/collection/v1/getMyCollectionStatistics")
    suspend fun getMyCollectionStatistics(): ResponseJson<MineRoomStatistics>

    /**
     * 获取房间接口
     */
    @POST("/third/ever-collector/collection/v1/getCollectionInfo")
    @Cacheable(strategy = CachePolicy.FIRST_CACHE_SECOND_NET)
    fun getCollectionInfo(@Body params: HashMap<String, String>):
        Flow<CachedResponse<ResponseJson<SolviraRoomRes>>>

    /**
     * 修改房间配置
     */
    @POST("/third/ever-collector/collection/v1/updateCollectionSettings")
    suspend fun updateCollectionSettings(@Body params: CreateRoomRequest): ResponseJson<Any?>

    /**
     * 创建房间接口
     */
    @POST("/third/ever-collector/collection/v1/createCollections")
    suspend fun createCollections(@Body params: CreateRoomRequest): ResponseJson<Any?>

    /**
     *获取已订阅的私享房间列表
     */
    @POST("/third/ever-collector/collection/v1/getSubscribedCollectionList")
    @Cacheable(strategy = CachePolicy.FIRST_CACHE_SECOND_NET)
    fun getSubscribedCollectionList(
        @Body params: GetSubscribedCollectionListRequest,
        @Header("NEED_CACHE_HEADER") needCache: Boolean,
    ): Flow<CachedResponse<ResponseJson<RoomListResponse>>>

    /**
     *获取我的房间列表
     */
    @POST("/third/ever-collector/collection/v1/getMyCollectionList")
    @Cacheable(strategy = CachePolicy.FIRST_CACHE_SECOND_NET)
    fun getMyCollectionListCached(
        @Header("NEED_CACHE_HEADER") needCache: Boolean,
    ): Flow<CachedResponse<ResponseJson<RoomListResponse>>>

    /**
     *获取我的房间列表
     */
    @POST("/third/ever-collector/collection/v1/getMyCollectionList")
    suspend fun getMyCollectionList(): ResponseJson<RoomListResponse>

    /**
     *获取收藏夹整体信息
     */
    @POST("/third/ever-collector/collection/v1/getCollectionItems")
    @Cacheable(strategy = CachePolicy.FIRST_CACHE_SECOND_NET)
    fun getCollectionItems(
        @Body params: ListCollectionItemsRequest,
        @Header("NEED_CACHE_HEADER") needCache: Boolean
    ): Flow<CachedResponse<ResponseJson<ListCollectionResponse>>>
}
