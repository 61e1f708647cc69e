/*
 * Holds the state behind a room screen: each public call launches a coroutine in viewModelScope,
 * runs a repository or network call, and posts the outcome into a LiveData that the UI observes.
 * initFromIntent must run first, because shareCourse and requestRoomInfo read collectionGuid,
 * which stays empty until then. roomInfoLiveData is the shared state. requestRoomInfo fills it,
 * and getRoomInfo, dealSubscribeCollection and fetchShareInfo read it, so the last two do nothing
 * until a room has been posted. Two separate SolviraRoomRepository instances exist:
 * networkRepository serves check, create and update, and repository serves the rest.
 */
package com.obnevio.eldaren.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import collector.api.CollectorApi
import com.obnevio.eldaren.bean.FollowRoomResult
import com.obnevio.eldaren.bean.MineRoomStatistics
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.ResponseStatus
import com.obnevio.eldaren.bean.ShareUrlResponse
import com.obnevio.eldaren.bean.SolviraRoomInfo
import com.obnevio.eldaren.bean.SysCategoryTags
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.repository.SolviraRoomRepository
import com.obnevio.eldaren.repository.network.CollectorOperateRepository
import com.obnevio.eldaren.repository.network.body.CollectionShareUrlRequest
import com.obnevio.eldaren.repository.network.body.DealSubscribeCollectionRequest
import com.obnevio.eldaren.repository.network.body.Pagination
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SolviraRoomViewModel : ViewModel() {

    /**
     * Runs the block in viewModelScope, on the main thread.
     */
    private fun launchUI(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch(block = block)

    val shareUrlLiveData: MutableLiveData<ResponseJson<ShareUrlResponse>> by lazy {
        MutableLiveData<ResponseJson<ShareUrlResponse>>()
    }

    fun shareCourse() {
        launchUI {
            // The response is posted whether it succeeded or not, so the observer of
            // shareUrlLiveData must check its status itself.
            val shareUrlData = withContext(Dispatchers.IO) {
                networkApi.shareCollection(CollectionShareUrlRequest(collectionGuid))
            }

            shareUrlLiveData.postValue(shareUrlData)
        }
    }

    val countLiveData: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>()
    }

    /**
     * 检查是否能够创建房间
     */
    fun checkCreateRoom() {
        launchUI {
            val checkCreateResult = withContext(Dispatchers.IO) {
                networkRepository.checkCreateRoom()
            }

            // A missing status and a status whose code is null both become 0; any other code is
            // passed on as it is, so a code of 200 posts 200.
            when (checkCreateResult.status?.code) {
                null -> {
                    countLiveData.postValue(0)
                }
                else -> {
                    countLiveData.postValue(checkCreateResult.status!!.code)
                }
            }
        }
    }

    val subscribedLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * 创建房间
     */
    fun createRoom(
        name: String,
        profile: String,
        intro: String,
        tags: List<SysCategoryTags>
    ) {
        launchUI {
            val createResult = withContext(Dispatchers.IO) {
                networkRepository.createRoom(name, profile, intro, tags)
            }
            // createRoom and updateRoom post into the same subscribedLiveData, so an observer
            // cannot tell which call a true or false came from.
            if (createResult.isSuccess()) {
                subscribedLiveData.postValue(true)
            } else {
                subscribedLiveData.postValue(false)
            }
        }
    }

    /**
     * 更新房间信息
     */
    fun updateRoom(
        gid: String,
        name: String,
        profile: String,
        intro: String,
        tags: List<SysCategoryTags>
    ) {
        launchUI {
            val updateResult = withContext(Dispatchers.IO) {
                networkRepository.updateRoom(gid, name, profile, intro, tags)
            }

            if (updateResult.isSuccess()) {
                subscribedLiveData.postValue(true)
            } else {
                subscribedLiveData.postValue(false)
            }
        }

    }

    /**
     * Success or failure lands in ownerLiveData; deleteCollection reaches this same path.
     */
    fun deleteRoom(gid: String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                repository.deleteRoom(gid)
            }
            if (result.isSuccess()) {
                ownerLiveData.postValue(true)
            } else {
                ownerLiveData.postValue(false)
            }
        }
    }

    private val networkRepository: SolviraRoomRepository by lazy {
        SolviraRoomRepository()
    }

    private val repository by lazy(LazyThreadSafetyMode.NONE) { SolviraRoomRepository() }

    val responseStatusLiveData by lazy { MutableLiveData<ResponseStatus>() }
    val tagsLiveData by lazy { MutableLiveData<List<SysCategoryTags>>() }
    val ownerLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val followerLiveData by lazy { MutableLiveData<Boolean>() }
    val searchResultLiveData by lazy { MutableLiveData<Boolean>() }
    val followRoomResultLiveData by lazy { MutableLiveData<FollowRoomResult>() }

    /**
     * The room currently shown. getRoomInfo reads its value synchronously, and
     * dealSubscribeCollection changes the object it holds in place.
     */
    val roomInfoLiveData: MutableLiveData<SolviraRoomInfo> by lazy(LazyThreadSafetyMode.NONE) { MutableLiveData<SolviraRoomInfo>() }
    val hotRoomLiveData by lazy { MutableLiveData<List<SolviraRoomInfo>>() }
    val recommendRoomLiveData by lazy { MutableLiveData<Boolean>() }
    val pullRoomLiveData by lazy { MutableLiveData<Boolean>() }
    val mineRoomStatisticsLiveData by lazy { MutableLiveData<MineRoomStatistics>() }
    val selfRoomLiveData: MutableLiveData<Boolean> by lazy(LazyThreadSafetyMode.NONE) { MutableLiveData<Boolean>() }
    val refreshListLiveData: MutableLiveData<Boolean> by lazy(LazyThreadSafetyMode.NONE) { MutableLiveData<Boolean>() }
    val statisticsLiveData: MutableLiveData<MineRoomStatistics> by lazy {
        MutableLiveData<MineRoomStatistics>()
    }
    val followRoomLiveData: MutableLiveData<FollowRoomResult> by lazy {
        MutableLiveData<FollowRoomResult>()
    }
    val publishEnableLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    /**
     * 用户未绑定手机号时发送 true
     */
    val deleteEnableLiveData: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val badgeCountLiveData: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }

    val collectionInfosLiveData: MutableLiveData<List<SolviraRoomInfo>> by lazy { MutableLiveData<List<SolviraRoomInfo>>() }

    val statusLiveData: MutableLiveData<ResponseStatus> by lazy(LazyThreadSafetyMode.NONE) { MutableLiveData<ResponseStatus>() }

    val networkApi: CollectorOperateRepository by lazy { CollectorOperateRepository() }

    /**
     * Only initFromIntent writes this; it stays empty until then.
     */
    var collectionGuid: String = ""
        private set


    /**
     * Loading the page fetches only the category tags.
     */
    fun loadData() = fetchRoomTag()

    fun fetchRoomTag() {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                repository.fetchRoomTags()
            }
            // On failure nothing is posted, so tagsLiveData keeps its previous value.
            if (result.isSuccess()) {
                tagsLiveData.postValue(result.data?.categoryTags)
            }
        }
    }

    fun fetchMineRoomStatistics() {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                repository.fetchMineRoomStatistics()
            }
            if (result.isSuccess()) {
                mineRoomStatisticsLiveData.postValue(result.data)
            }
        }
    }

    /**
     * 判断是否是自己的笔记本
     */
    fun isSelfRoom() = selfRoomLiveData.value ?: false

    fun initFromIntent(intent: Intent) {
        // A missing "solviraGuid" extra leaves the guid empty instead of null.
        collectionGuid = intent.getStringExtra("solviraGuid")
            ?: ""
    }

    /**
     * 请求笔记本信息
     */
    fun requestRoomInfo(isRefresh: Boolean, isAnonymousRefresh: Boolean) {
        viewModelScope.launch {
            // Lets the list reset before any room data arrives.
            if (isAnonymousRefresh) {
                refreshListLiveData.postValue(true)
            }
            // The flow can emit a cached result and a network result, and each emission passes
            // through the block below.
            repository
                .getSolviraRoom(collectionGuid)
                .collect {
                    // Cached emissions are dropped on either kind of refresh, so stale data never
                    // overwrites the screen. On a first load with both flags false, the cache is
                    // posted first and the network result after it.
                    if (it.isCache) {
                        if (isRefresh || isAnonymousRefresh) {
                            return@collect
                        }
                    }
                    val body = it.responseBody
                    if (body?.isSuccess() == true) {
                        val data = body.data
                        data?.auditStatus
                        // Only an explicit isOwner of true marks the room as the user's own;
                        // missing data yields false.
                        selfRoomLiveData.postValue(data?.isOwner == true)
                        roomInfoLiveData.postValue(data?.collectionInfo)
                    }
                    // Runs for every emission that was not skipped, failures included, and posts
                    // null when there is no body.
                    statusLiveData.postValue(body?.status)
                }
        }
    }

    /**
     * Asks again whether a room can be created; the code arrives in countLiveData.
     */
    fun refreshRoom() {
        checkCreateRoom()
    }

    fun dealSubscribeCollection(callback: (Boolean) -> Unit, onError: (Int?) -> Unit) {
        // Without a loaded room, the call returns without invoking either callback.
        val roomDetail = getRoomInfo() ?: return
        viewModelScope.launch {
            // Flips the current state: a subscribed room is unsubscribed and the reverse.
            val subscribe = !roomDetail.isSubscribe
            val body = DealSubscribeCollectionRequest(roomDetail.collectionGuid ?: "", subscribe)
            val dealSubscribe = networkApi.dealSubscribeCollection(body)
            if (dealSubscribe.isSuccess()) {
                // The room object is changed in place and nothing new is posted, so observers of
                // roomInfoLiveData are not notified; callback is how the caller learns of the
                // change. With subscribeTotal 10, subscribing gives 11 and unsubscribing gives 9.
                roomDetail.isSubscribe = subscribe
                val prefix = if (subscribe) 1 else -1
                roomDetail.subscribeTotal = roomDetail.subscribeTotal + prefix
                callback(subscribe)
            } else {
                // The code passed on is null when the response has no status.
                onError(dealSubscribe.status?.code)
            }

        }
    }

    /** The settings' delete: the answer goes to ownerLiveData, as deleteRoom posts it. */
    fun deleteCollection(guid: String) = deleteRoom(guid)

    fun fetchDeleteEnable(guid: String) {
        viewModelScope.launch {
            val configJson = networkApi.getCollectionConfig()
            if (configJson.isSuccess()) {
                // This uses setValue, which relies on running on the main thread, as
                // viewModelScope does by default. The result is true only when publishing is
                // allowed and guid equals the default collection's guid; a failed request posts
                // nothing.
                publishEnableLiveData.value = configJson.data?.publishCollection == true
                        && guid == configJson.data?.defaultCollectionInfo?.collectionGuid
            }
        }
    }

    fun fetchFollowRoom(isRefresh: Boolean, page: Pagination) {
        if (!isRefresh) {
            page.pageBreak = page.pageBreak
        }
        viewModelScope.launch {
            repository
                .listSubscribedRooms(page)
                .collect {
                    // The cache is skipped only on refresh; when loading a further page, both the
                    // cached and the network emissions are posted.
                    if (it.isCache && isRefresh) {
                        return@collect
                    }
                    // A new result is built for each emission. items and page are null when the
                    // body is missing, and the result is still posted.
                    val result = FollowRoomResult()
                    result.isRefresh = isRefresh
                    result.items = it.responseBody?.data?.collectionInfos
                    result.page = it.responseBody?.data?.page
                    followRoomLiveData.postValue(result)
                }
        }
    }

    fun fetchMineRoom() {
        viewModelScope.launch {
            repository
                .observeMineRooms(true)
                .collect {
                    // Posts only when there is no error and the list exists; otherwise the
                    // previous list stays in place.
                    if (it.error == null &&
                        it.responseBody?.data != null &&
                        it.responseBody?.data?.collectionInfos != null
                    ) {
                        collectionInfosLiveData.postValue(it.responseBody?.data?.collectionInfos)
                    }
                }
        }
    }

    fun fetchMineStatistics() {
        viewModelScope.launch {
            // The result goes to statisticsLiveData, a different LiveData from the one
            // fetchMineRoomStatistics fills.
            val result = repository.fetchMineRoomStatistics()
            if (result.isSuccess()) {
                statisticsLiveData.postValue(result.data)
            }
        }
    }

    /**
     * postValue delivers later on the main thread, so a read right after requestRoomInfo may still
     * return null or the previous room.
     */
    fun getRoomInfo(): SolviraRoomInfo? {
        return roomInfoLiveData.value
    }

    fun fetchRoomCount() {
        viewModelScope.launch {
            repository.fetchRoomTags()
        }
    }

    /** Set by the share dialog; takes a share response code (0: server busy). */
    var shareCallback: ((Int) -> Unit)? = null

    fun fetchShareInfo(fetchUserExtendInfoError: (Int) -> Unit) {
        // With no room loaded, the call returns without calling fetchUserExtendInfoError.
        val roomDetail = getRoomInfo() ?: return
        viewModelScope.launch {
            // 失败时异常被吞掉，不影响页面
            runCatching {
                val userExtendInfo = EldarenApiManager.getService(
                    CollectorApi::class.java
                )
                    .getUserExtendInfo()
                // A failed user-info request reports code 0 and stops before any share request is
                // made.
                if (!userExtendInfo.isSuccess()) {
                    fetchUserExtendInfoError(0)
                    return@launch
                }
                if (userExtendInfo.data?.phoneNumber.isNullOrEmpty()) {
                    // Code 1 means no phone number is bound. deleteEnableLiveData is also set so the
                    // room page sends the user to bind one.
                    fetchUserExtendInfoError(1)
                    deleteEnableLiveData.postValue(true)
                    return@launch
                }

                // Uses the loaded room's guid, not collectionGuid as shareCourse does, and falls
                // back to empty when the room has none.
                val shareUrlRequest = CollectionShareUrlRequest(roomDetail.collectionGuid ?: "")
                val shareUrlResponse = networkApi.shareCollection(shareUrlRequest)
                // Shares shareUrlLiveData with shareCourse, so one observer receives both results.
                shareUrlLiveData.postValue(shareUrlResponse)
            }
        }
    }
}
