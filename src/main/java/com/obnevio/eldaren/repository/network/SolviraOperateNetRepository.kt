/*
 * Wraps the remote endpoints for saved items: each public method builds a request body from its
 * arguments and sends it through one shared service obtained from EldarenApiManager. Non-suspend
 * methods pass the call to callApi; several of them are marked @WorkerThread. Suspend methods use
 * safeCallApi, so they must run inside a coroutine. getSummary instead executes its call directly
 * and turns any Throwable into null. Config values are read on every call rather than cached here,
 * and no state is shared between calls beyond the service instance.
 */
package com.obnevio.eldaren.repository.network

import androidx.annotation.WorkerThread
import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraComment
import com.evernote.android.room.entity.SolviraRes
import com.evernote.android.room.entity.SolviraTagRecord
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.http.callApi
import com.obnevio.eldaren.http.safeCallApi
import com.obnevio.eldaren.repository.network.body.DeleteSolviraCommentRequest
import com.obnevio.eldaren.repository.network.body.DeleteSolviraRequest
import com.obnevio.eldaren.repository.network.body.EmptyResponse
import com.obnevio.eldaren.repository.network.body.GetSolviraContentRequest
import com.obnevio.eldaren.repository.network.body.GetSolviraMetaRequest
import com.obnevio.eldaren.repository.network.body.GetSolviraSummaryRequest
import com.obnevio.eldaren.repository.network.body.GetSolviraSummaryResponse
import com.obnevio.eldaren.repository.network.body.SolviraArchiveRequest
import com.obnevio.eldaren.repository.network.body.SolviraGetTagsRequest
import com.obnevio.eldaren.repository.network.body.SolviraSaveFeedbackRequest
import com.obnevio.eldaren.repository.network.body.SolviraSaveReadRequest
import com.obnevio.eldaren.repository.network.body.SolviraStarRequest
import com.obnevio.eldaren.repository.network.body.SolviraTotalResponse
import com.obnevio.eldaren.repository.network.body.SolviraUpdateTagsRequest
import com.obnevio.eldaren.repository.network.body.SolviraUpdateTitleRequest
import com.obnevio.eldaren.repository.network.body.SaveSolviraCommentRequest
import com.obnevio.eldaren.repository.network.body.SaveSolviraContentRequest
import com.obnevio.eldaren.repository.network.body.SaveSolviraContentResponse
import com.obnevio.eldaren.repository.network.body.SaveSolviraRequest
import com.obnevio.eldaren.repository.network.body.Thumbnial
import com.obnevio.eldaren.repository.network.body.UpdateSolviraCommentRequest
import com.obnevio.eldaren.util.isQuickNote
import app.config.ConfigManager

/**
 * Holds no per-item state, so one instance can serve any number of items.
 */
class SolviraOperateNetRepository : EldarenUtil() {

    /**
     * Kotlin's default lazy is synchronized, so the service is fetched once per repository, on
     * first use, even when threads race.
     */
    private val service by lazy {
        EldarenApiManager.instance.getService(SolviraApi::class.java)
    }

    /**
     * 保存阅读时间
     */
    fun saveReadingTime(collectionGuid: String, readingTime: Int) = callApi<EmptyResponse> {
        service.saveReading(SolviraSaveReadRequest(collectionGuid, readingTime))
    }

    /**
     * 保存反馈信息，比如摘要是否准确
     */
    @WorkerThread
    fun saveFeedback(collectionGuid: String, helpful: Boolean) = callApi<EmptyResponse> {
        // The boolean becomes a string flag: true sends "1" and false sends "0", always tagged as
        // SUMMARY feedback.
        service.saveFeedback(
            SolviraSaveFeedbackRequest(
                SolviraSaveFeedbackRequest.Feedback(
                    SolviraSaveFeedbackRequest.FeedbackType.SUMMARY,
                    if (helpful) "1" else "0"
                ),
                collectionGuid
            )
        )
    }

    @WorkerThread
    fun setStarred(collectionGuid: String,
                   isStar: Boolean)  = callApi<EmptyResponse> {
        service.updateRemark(SolviraStarRequest(collectionGuid, isStar))
    }

    @WorkerThread
    fun updateComments(addComments: List<SolviraComment>) = callApi<EmptyResponse> {
        service.updateItemComment(UpdateSolviraCommentRequest(addComments))
    }

    /**
     * No type argument is given, so callApi's result type is inferred from what updateAllTags
     * returns.
     */
    fun updateTags(collectionGuid: String,
                    addedTags: List<SolviraTagRecord>) = callApi {
        service.updateAllTags(SolviraUpdateTagsRequest(collectionGuid, addedTags))
    }

    /**
     * Uses the same endpoint as runSuspendRequest, but only with the guid and title.
     */
    suspend fun updateTitle(collectionGuid: String, title: String) = safeCallApi {
        service.updateItemTitle(SolviraUpdateTitleRequest(collectionGuid, title))

    }

    /**
     * isUpdateDesc has a default but comes before desc, which has none. Callers that omit the flag
     * must therefore pass desc by name, for example runSuspendRequest(guid, title, desc = text).
     */
    suspend fun runSuspendRequest(
        collectionGuid: String,
        title: String,
        isUpdateDesc: Boolean = true,
        desc: String
    ): ResponseJson<EmptyResponse> {
        return safeCallApi {
            service.updateItemTitle(
                SolviraUpdateTitleRequest(
                    collectionGuid,
                    title,
                    isUpdateDesc,
                    desc
                )
            )
        }
    }

    /**
     * Unlike the other mutations, this one is typed to SolviraTotalResponse rather than
     * EmptyResponse.
     */
    @WorkerThread
    fun setArchived(collectionGuid: String,
                    isArchive: Boolean) = callApi<SolviraTotalResponse> {
        service.archiveCollectionItem(SolviraArchiveRequest(collectionGuid, isArchive))
    }


    suspend fun deleteCollection(
        collectionGuid: String
    ) = safeCallApi {
        service.deleteCollectionItem(DeleteSolviraRequest(collectionGuid))
    }

    /**
     * All comment guids are sent in one request scoped to a single item.
     */
    @WorkerThread
    fun deleteComments(collectionGuid: String, deleteCommentGuids: List<String>) = callApi {
        service.deleteItemComment(
            DeleteSolviraCommentRequest(
                collectionGuid,
                deleteCommentGuids
            )
        )
    }

    suspend fun getCollectionContent(
        guid: String
    ) = safeCallApi(){
        service.getCollectionItemContent(GetSolviraContentRequest(guid))
    }

    /**
     * lastSyncTime is forwarded unchanged, so the caller decides which baseline the server
     * compares against.
     */
    suspend fun getCollectionMeta(
        guid: String,
        lastSyncTime: Long
    ) = safeCallApi {
        service.getCollectionItemMeta(
            GetSolviraMetaRequest(
                guid,
                lastSyncTime
            )
        )
    }

    /**
     * 获取摘要，开启自动关键词时同时请求 ENTITY；请求失败时返回 null
     */
    fun getSummary(solvira: Solvira, type: Int, lang: String) : GetSolviraSummaryResponse? {
        // The whole request, including the config lookup, sits inside the try. A failure anywhere
        // therefore yields null instead of propagating.
        return try {
            service.getSummary(GetSolviraSummaryRequest(
                solvira.guid,
                solvira.title,
                type,
                if (ConfigManager.getInstance().getConfig("enable_auto_key_words", true)) {
                    arrayListOf("SUMMARY", "ENTITY")
                } else {
                    arrayListOf("SUMMARY")
                },
                lang
            )).execute().body()
        } catch (e: Throwable) { null }
    }

    /**
     * The tag count comes from request_recently_tags_num and is converted with toInt(). When the
     * key is absent, the default 10 is sent.
     */
    suspend fun getCollectionTags(collectionGuid: String) = safeCallApi {
        service.getTagsByItemGuid(
            SolviraGetTagsRequest(
                collectionGuid,
                ConfigManager.getInstance()
                    .getConfig("request_recently_tags_num", 10).toInt()
            )
        )
    }

    /**
     * Takes no item argument; the request is a fixed map carrying businessType "0" and a
     * sessionKey entry.
     */
    suspend fun getNewlyAddedTags() = safeCallApi {
        service.getNewlyAddedTagsByUserId(
            hashMapOf("businessType" to "0", "sessionKey" to "")
        )
    }


    @WorkerThread
    fun saveSolvira(solvira: Solvira) = callApi {
        service.saveCollectionItem(SaveSolviraRequest(solvira))
    }

    @WorkerThread
    fun saveComments(addComments: List<SolviraComment>) = callApi<EmptyResponse> {
        service.saveItemComment(SaveSolviraCommentRequest(addComments))
    }

    @WorkerThread
    fun saveContent(collectionGuid: String,
                    content: String?,
                    resList: List<SolviraRes>, solvira: Solvira): ResponseJson<SaveSolviraContentResponse> {
        // isQuickNote is computed once and reused for both the thumbnail choice and the two
        // request flags, so they cannot disagree.
        val isQuickNote = solvira.isQuickNote()
        // Only quick notes carry a thumbnail. A quick note whose thumbnail is null still sends a
        // Thumbnial, holding an empty string. Any other item sends null.
        val thumbnial = if (isQuickNote) {
            Thumbnial(solvira.thumbnail ?: "")
        } else {
            null
        }
        // The same isQuickNote value fills two consecutive constructor parameters, and the literal
        // "3" is passed through unchanged.
        return callApi {
            service.saveItemContent(
                SaveSolviraContentRequest(
                    collectionGuid,
                    content,
                    "3",
                    isQuickNote,
                    isQuickNote,
                    resList,
                    thumbnial
                )
            )
        }
    }
}
