/*
 * Backs a detail screen for one Solvira item by merging the local Room copy with the server's
 * metadata and content, then publishing the result through solviraLiveData. The main path is
 * fetchCollectionMeta: it either shows the local relation through applyRelation or hands the
 * server item to callbackServerSolvira, which first calls fetchCollectionContent and then inserts
 * or updates the database. The other methods are independent one-shot requests (sharing,
 * publishing, feedback, reading time) that report back through callbacks or shareStatus.
 */
package com.obnevio.eldaren.repository

import app.util.AppUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import collector.api.CollectorApi
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraWithRelation
import com.evernote.android.room.types.KollectionType
import com.obnevio.eldaren.bean.SolviraRoomInfo
import com.obnevio.eldaren.bean.ShareUrlResponse
import com.obnevio.eldaren.http.ApiScopeHolder
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.http.safeCallApi
import com.obnevio.eldaren.repository.db.insertComments
import com.obnevio.eldaren.repository.db.syncComments
import com.obnevio.eldaren.repository.db.SolviraRepository
import com.obnevio.eldaren.repository.db.SolviraResRepository
import com.obnevio.eldaren.repository.file.SolviraFileRepository
import com.obnevio.eldaren.repository.network.CollectorOperateRepository
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository
import com.obnevio.eldaren.repository.network.body.CollectionItemShareUrlRequest
import com.obnevio.eldaren.repository.network.body.PublishCollectionItemBatchRequest
import com.obnevio.eldaren.repository.network.body.UnPublishCollectionItemRequest
import com.obnevio.eldaren.util.RxUtils
import com.obnevio.eldaren.util.hasContent
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SolviraDetailViewModel : ViewModel() {
    val solviraLiveData by lazy { MutableLiveData<Solvira>() }
    /**
     * Receives the status code of every meta response, posted before the result is looked at, so
     * it can be null when the response has no status.
     */
    val metaStatus by lazy { MutableLiveData<Int>() }
    // true once the server answers the meta request without the item (it was deleted).
    val collectionDeletedLiveData by lazy { MutableLiveData<Boolean>() }

    private val solviraRepository by lazy { SolviraRepository.instance }
    private val solviraDao by lazy { SolviraRepository.getSolviraDao() }
    val solviraNetRepository by lazy { SolviraOperateNetRepository() }

    // 合作分享
    private val collectorOperateRepository by lazy { CollectorOperateRepository() }
    /**
     * Unsynchronized lazy; its only use is inside fetchMineRoom's viewModelScope coroutine.
     */
    private val roomRepository by lazy(LazyThreadSafetyMode.NONE) { SolviraRoomRepository() }

    /**
     * Content is fetched before the row is written, so a failed fetch can roll updateTime back to
     * the local value, or to 0 with no local row. For example, with local updateTime 100, server
     * 200 and a failed fetch, the row keeps 100 and the next meta request sends 100 again.
     */
    private suspend fun callbackServerSolvira(item: Solvira, solvira: SolviraWithRelation?) {
        val isSuccess = fetchCollectionContent(item)
        item.readTime = System.currentTimeMillis()
        if (!isSuccess) {
            item.updateTime = solvira?.solvira?.updateTime ?: 0
            AppUtils.logError("获取内容失败，保留更新时间:$isSuccess", null)
        }
        // No local row: the server item is stored as clean and not new, its resources are tied to
        // its guid, and shorthand resources are also marked clean and active.
        if (solvira == null) {
            item.isNewCollection = false
            item.isDirty = false
            solviraRepository.insert(item)
            item.resourceFiles?.let {
                it.forEach { solviraRes ->
                    solviraRes.solviraGuid = item.guid
                    if (item.type == KollectionType.SHORTHAND) {
                        solviraRes.isDirty = false
                        solviraRes.isActive = true
                    }
                }
                SolviraResRepository.getSolviraResDao().insertAll(it)
            }
            insertComments(item.itemComments)
        } else {
            // A local row exists: its new, dirty, content-time and localState values are read back
            // from the database so the server copy does not overwrite pending local state.
            item.isNewCollection = solviraDao.isNewCollection(solvira.solvira.guid)
            item.isDirty = solviraDao.isDirty(solvira.solvira.guid)
            item.contentSyncTime = solviraDao.getContentTime(solvira.solvira.guid) ?: 0
            item.attributes.localState = solvira.solvira.attributes.localState
            solviraRepository.update(item)
            syncComments(item.itemComments, solvira.comments)
        }
        solviraLiveData.postValue(item)
    }

    /**
     * Copies the loaded resources and comments onto the entity before posting it, then stamps the
     * read time in the database only.
     */
    private fun applyRelation(it: SolviraWithRelation) {
        it.solvira.resourceFiles = it.resources
        it.solvira.itemComments = it.comments
        solviraLiveData.postValue(it.solvira)
        solviraDao.updateReadTime(it.solvira.guid, System.currentTimeMillis())
    }

    /**
     * Returns true when the item has no content to fetch or when server content was saved. It
     * returns false when local content is still dirty, the request fails, data is null, or the
     * server content is older.
     */
    private suspend fun fetchCollectionContent(item: Solvira): Boolean {
        if (!item.hasContent()) {
            return true
        }
        if (solviraDao.isDirty(item.guid)) {
            AppUtils.logError("==============获取收藏内容 本地内容还没推干净==============", null)
            return false
        }
        AppUtils.logDebug("==============获取收藏内容==============")
        val res = solviraNetRepository.getCollectionContent(item.guid)
        val contentTime = solviraDao.getContentTime(item.guid) ?: 0
        AppUtils.logDebug("本地内容时间：$contentTime====获取内容结果:$res}")
        if (res.isSuccess()) {
            res.data?.let {
                val serverContentTime = it.contentSyncTime ?: 0
                // Equal times also count as newer. With local 500, server 500 rewrites the file,
                // while server 400 returns false and keeps the local file.
                if (serverContentTime >= contentTime) {
                    AppUtils.logDebug("==============需要更新内容$serverContentTime==============")
                    SolviraFileRepository.saveContent(item.guid, it.content)
                    solviraDao.updateContentTime(item.guid, serverContentTime)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Sends the helpful flag and passes only the request's success to resultBlock.
     */
    fun markHelpful(collectionGuid: String, helpful: Boolean, resultBlock: (success: Boolean) -> Unit) {
        RxUtils.runIo {
            val res = solviraNetRepository.saveFeedback(collectionGuid, helpful)
            resultBlock(res.isSuccess())
        }.subscribe()
    }

    /**
     * -1 means any failure or exception and 0 means the account has no phone number. A usable
     * share URL goes to the share callback and posts nothing.
     */
    val shareStatus by lazy { MutableLiveData<Int>() }
    fun executeBeforeShareItem(guid: String, share: (ShareUrlResponse) -> Unit) {
        viewModelScope.launch {
            try {
                val userExtendInfo = EldarenApiManager.instance.getService(CollectorApi::class.java).getUserExtendInfo()
                if (!userExtendInfo.isSuccess()) {
                    shareStatus.postValue(-1)
                    return@launch
                }
                // A missing or empty phone number stops the flow before any share URL is
                // requested.
                val isFirstShare = userExtendInfo.data?.phoneNumber.isNullOrEmpty()

                if (isFirstShare) {
                    shareStatus.postValue(0)
                    return@launch
                }

                val request = CollectionItemShareUrlRequest(itemGuid = guid, shareType = 1)
                val shareResponse = collectorOperateRepository.getItemShareUrl(request)
                if (shareResponse.data == null || shareResponse.data?.shareInfo == null) {
                    shareStatus.postValue(-1)
                    return@launch
                }
                // Safe to unwrap because data was checked for null just above.
                share(requireNotNull(shareResponse.data))
            } catch (e: Throwable) {
                shareStatus.postValue(-1)
            }
        }
    }

    fun fetchCollectionMeta(guid: String) {
        viewModelScope.launch {
            withContext(ApiScopeHolder.getScope()) {
                // The local relation is read only when deleteSolvira returns true; otherwise
                // the item counts as absent and meta is requested with updateTime 0.
                val hasDelete = solviraRepository.deleteSolvira(guid)
                val solvira = if (hasDelete) {
                    solviraRepository.solviraDao.getWithRelation(guid)
                } else {
                    null
                }
                // Items still marked new locally are shown from the database without asking the
                // server.
                if (solvira != null && solvira.solvira?.isNewCollection == true) {
                    applyRelation(solvira)
                    return@withContext
                }
                // A non-null solvira implies hasDelete here, so this is the local updateTime, or 0
                // when there is no local row.
                val updateTime = if (hasDelete) solvira?.solvira?.updateTime ?: 0 else 0
                val res = solviraNetRepository.getCollectionMeta(guid, updateTime)
                val item = res.data?.item
                metaStatus.postValue(res.status?.code)
                if (res.isSuccess() && item != null) {
                    callbackServerSolvira(item, solvira)
                } else {
                    // A successful answer without an item flags deletion; either way any local
                    // copy is still shown.
                    if (res.isSuccess()) collectionDeletedLiveData.postValue(true)
                    if (solvira != null) {
                        applyRelation(solvira)
                    }
                }
            }
        }
    }

    /**
     * Both requests run one after the other. The config result matters only when the room list
     * succeeds, and commentPublish defaults to false when absent.
     */
    fun fetchMineRoom(callback: (roomInfo: List<SolviraRoomInfo>?, isCommentPublish: Boolean) -> Unit) {
        viewModelScope.launch {
            val roomListResp = roomRepository.fetchMineRoom()
            val publicConfig = collectorOperateRepository.getCollectionConfig()
            if (roomListResp.isSuccess()) {
                val list = roomListResp.data?.collectionInfos
                val isCommentPublish = publicConfig.data?.commentPublish ?: false
                callback(list, isCommentPublish)
            } else {
                callback(null, false)
            }
        }
    }

    /**
     * Publishes a single item through the batch endpoint by wrapping its guid in a one-element
     * list.
     */
    fun publishCollection(collectionGuid: String?, guid: String, isCommentPublish: Boolean, callBack: (isSuccess: Boolean) -> Unit) {
        viewModelScope.launch {
            val request = PublishCollectionItemBatchRequest(collectionGuid, listOf(guid), true, isCommentPublish)
            val result = collectorOperateRepository.publishItemBatch(request)
            callBack(result.isSuccess())
        }
    }

    /**
     * Reports only whether the unpublish request succeeded.
     */
    fun unPublishCollection(collectionGuid: String, guid: String, callBack: (isSuccess: Boolean) -> Unit) {
        viewModelScope.launch {
            val request = UnPublishCollectionItemRequest(collectionGuid, guid)
            val result = collectorOperateRepository.unpublishCollectionItem(request)
            callBack(result.isSuccess())
        }
    }

    /**
     * 上报阅读历史
     * @param collectionGuid 收藏 guid
     * @param readingTime 阅读时长
     * @param resultBlock 回调是否上报成功
     */
    fun reportReadingTime(collectionGuid: String, readingTime: Int, resultBlock: (success: Boolean) -> Unit) {
        // Non-positive durations return without calling resultBlock, so callers get no result in
        // that case.
        if (readingTime <= 0) return
        RxUtils.runIo {
            val res = solviraNetRepository.saveReadingTime(collectionGuid, readingTime)
            resultBlock(res.isSuccess())
        }.subscribe()
    }
}
