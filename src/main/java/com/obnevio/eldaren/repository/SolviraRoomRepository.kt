/*
 * Wraps the room (collection) endpoints of RoomApi for callers. One-shot operations are suspend
 * functions that run their RoomApi call inside safeCallApi and return a ResponseJson. List and
 * detail reads instead return RoomApi's Flow of CachedResponse directly, without that wrapper. All
 * methods share one RoomApi service, which is obtained lazily on first use. Create, update and
 * delete all build a CreateRoomRequest and fill only the fields each call needs.
 */
package com.obnevio.eldaren.repository

import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.evernote.cache.bean.CachedResponse
import com.obnevio.eldaren.bean.SolviraRoomRes
import com.obnevio.eldaren.bean.MineRoomStatistics
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.SysCategoryTags
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.http.safeCallApi
import com.obnevio.eldaren.repository.network.RoomApi
import com.obnevio.eldaren.repository.network.body.CreateRoomRequest
import com.obnevio.eldaren.repository.network.body.GetSubscribedCollectionListRequest
import com.obnevio.eldaren.repository.network.body.ListCollectionItemsRequest
import com.obnevio.eldaren.repository.network.body.ListCollectionResponse
import com.obnevio.eldaren.repository.network.body.Pagination
import com.obnevio.eldaren.repository.network.body.RoomListResponse
import com.obnevio.eldaren.repository.network.body.RoomTagsResponse
import com.obnevio.eldaren.repository.network.body.Sorting
import solvira.SortOrder
import solvira.SortType
import kotlinx.coroutines.flow.Flow

class SolviraRoomRepository : EldarenUtil() {
    /**
     * The service is created on first access without locking; NetworkServiceProvider supplies the
     * initializer.
     */
    private val networkService by lazy(LazyThreadSafetyMode.NONE, NetworkServiceProvider)

    /**
     * Serves as the lazy initializer: each invocation asks EldarenApiManager for a RoomApi
     * implementation.
     */
    private object NetworkServiceProvider : () -> RoomApi {
        override fun invoke(): RoomApi {
            return EldarenApiManager.instance.getService(RoomApi::class.java)
        }
    }

    suspend fun checkCreateRoom(): ResponseJson<Any?> {
        return safeCallApi {
            networkService.checkCreateCollection()
        }
    }

    suspend fun fetchMineRoomStatistics(): ResponseJson<MineRoomStatistics> {
        return safeCallApi {
            networkService.getMyCollectionStatistics()
        }
    }

    suspend fun fetchMineRoom(): ResponseJson<RoomListResponse> {
        return safeCallApi {
            networkService.getMyCollectionList()
        }
    }

    suspend fun createRoom(
        name: String,
        profile: String,
        introduction: String,
        categoryTags: List<SysCategoryTags>
    ): ResponseJson<Any?> {
        return safeCallApi {
            networkService.createCollections(CreateRoomRequest().apply {
                collectionName = name
                // The this. qualifiers point at the request's properties, which the same-named
                // parameters would otherwise shadow.
                this.profile = profile
                this.introduction = introduction
                this.categoryTags = categoryTags
            })
        }
    }

    /**
     * The cache flag is passed through unchanged, and the flow is returned without going through
     * safeCallApi.
     */
    fun observeMineRooms(cache: Boolean): Flow<CachedResponse<ResponseJson<RoomListResponse>>> {
        return networkService.getMyCollectionListCached(cache)
    }

    suspend fun deleteRoom(guid: String): ResponseJson<Any?> {
        return safeCallApi {
            // Deletion reuses the create request type with only collectionGuid set.
            networkService.deleteCollection(CreateRoomRequest().apply { collectionGuid = guid })
        }
    }

    fun listSubscribedRooms(page: Pagination): Flow<CachedResponse<ResponseJson<RoomListResponse>>> {
        // The second argument is true only when pageBreak is null or empty, which is the case for
        // a first page; for example, a pageBreak of "" gives true.
        return networkService.getSubscribedCollectionList(
            GetSubscribedCollectionListRequest().apply { this.page = page },
            page.pageBreak.isNullOrEmpty()
        )
    }

    suspend fun fetchRoomTags(): ResponseJson<RoomTagsResponse> {
        return safeCallApi {
            networkService.getRoomTags()
        }
    }

    fun getSolviraRoom(solviraRoomGuid: String): Flow<CachedResponse<ResponseJson<SolviraRoomRes>>> {
        // The request is sent as a one-entry map keyed "collectionGuid".
        return networkService.getCollectionInfo(hashMapOf("collectionGuid" to solviraRoomGuid))
    }

    fun listCollectionItems(
        solviraRoomGuid: String,
        pagination: Pagination?,
        sort: Int
    ): Flow<CachedResponse<ResponseJson<ListCollectionResponse>>> {
        val request = ListCollectionItemsRequest()
        request.collectionGuid = solviraRoomGuid
        // A null pagination becomes a fresh Pagination with a page size of 20.
        request.page = pagination ?: Pagination().apply { pageSize = 20 }
        // A sort of 0 selects EDIT_TIME, and any other value (1, -1, …) selects HEAT; the order is
        // always descending.
        request.sorts = Sorting(
            if (sort == 0) SortType.EDIT_TIME else SortType.HEAT,
            SortOrder.DESC
        )
        // The flag is true only when the caller passed no pagination, and it is checked before the
        // default above is applied.
        return networkService.getCollectionItems(request, pagination == null)
    }

    suspend fun updateRoom(
        guid: String,
        name: String,
        profile: String,
        introduction: String,
        categoryTags: List<SysCategoryTags>
    ): ResponseJson<Any?> {
        return safeCallApi {
            // Unlike createRoom, the request here is built inside the safeCallApi block.
            val request = CreateRoomRequest()
            request.collectionGuid = guid
            request.collectionName = name
            request.profile = profile
            request.introduction = introduction
            request.categoryTags = categoryTags
            networkService.updateCollectionSettings(request)
        }
    }
}
