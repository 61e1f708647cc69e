/*
 * Pulls tag changes from the server in pages of up to 100 since the last stored update time. It
 * adds an uppercased pinyin name to each tag and inserts the tags into the local database.
 * syncTags runs this on a background coroutine, looping over pages under a mutex and a running
 * flag. When the caller asks for a refresh and any tags were inserted, it posts true to
 * updatedLiveData.
 */
package com.obnevio.eldaren.repository

import android.support.v4.media.session.SessionUtils
import androidx.lifecycle.MutableLiveData
import app.util.AppUtils
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.ResponseStatus
import com.obnevio.eldaren.bean.TagPageResponse
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.http.safeCallApi
import com.obnevio.eldaren.repository.db.SolviraTagDbRepository
import com.obnevio.eldaren.repository.network.CustomizedTagApi
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import pinyin.PinyinUtil as CustomPinyinSpellUtil

object SolviraTagSyncService {

    /**
     * Set while a sync loop runs. It is checked before launching, so calls made during a run
     * return at once. The compareAndSet inside the lock lets only one loop run at a time.
     */
    private val syncing = AtomicBoolean(false)

    val updatedLiveData = MutableLiveData<Boolean>()

    /**
     * Sums the tags inserted across all pages of one run. It is reset to 0 when the run ends.
     */
    private val newTagCount = AtomicInteger(0)
    /**
     * Reset to 3 at the start of each run and shared by all pages. With decrementAndGet() > 0,
     * repeated failures make 3 requests in total (3→2 retry, 2→1 retry, 1→0 stop).
     */
    private val remainingRetries = AtomicInteger(3)

    private val syncMutex = Mutex()

    suspend fun syncServerTags(): ResponseJson<TagPageResponse> {
        // The page number is always 1. Each call reads the update time again, so whether later
        // calls reach new tags depends on what insertTags stored.
        val updateTime = SolviraTagDbRepository.getInstance().getLastUpdateTime()
        val response = safeCallApi {
            EldarenApiManager.instance.getService(CustomizedTagApi::class.java)
                .getIncrementalTagList(hashMapOf("updated" to updateTime, "paging" to hashMapOf("pageNumber" to 1, "pageSize" to 100)))
        }

        AppUtils.logDebug("begin update db")
        if (response.isSuccess()) {
            AppUtils.logDebug("response is Success")
            response.data?.tags?.let { tags ->
                val exception = runCatching {

                    for (tag in tags) {
                        tag.pinYinName = (CustomPinyinSpellUtil.toPinyin(tag.tagName, ";")).uppercase()
                    }
                    SolviraTagDbRepository.getInstance().insertTags(tags)
                    AppUtils.logDebug("入库成功，更新新增" + tags.size + "条数据")

                    newTagCount.addAndGet(tags.size)
                }.exceptionOrNull()
                // Overwrites the server's status so the caller sees that the database write
                // failed.
                if (exception != null) {
                    AppUtils.logDebug("Label insert failed: $exception")
                    response.status = ResponseStatus(0, "数据库操作失败")
                }
            }
        } else {
            AppUtils.logDebug(response.status?.message ?: "")
        }

        return response
    }

    fun syncTags(refreshFlag: Boolean) {
        // This is a quick pre-check only. The real guard is the compareAndSet inside the lock.
        if (!syncing.get() && SessionUtils.isLoggedIn("Global.accountManager()")) {
            GlobalScope.launch(Dispatchers.IO) {
                syncMutex.withLock {
                    if (syncing.compareAndSet(false, true)) {
                        remainingRetries.set(3)
                        var response = syncServerTags()

                        // Keep pulling while more pages remain; failed requests are retried a limited number of times
                        while (
                            (response.isSuccess() && response.data?.paging?.hasMore() == true) ||
                            (!response.isSuccess() && remainingRetries.decrementAndGet() > 0)
                        ) { response = syncServerTags() }

                        // getAndSet(0) clears the count even when refreshFlag is false, so counts
                        // never carry over into the next run.
                        if (newTagCount.getAndSet(0) > 0 && refreshFlag) {
                            updatedLiveData.postValue(true)
                        }

                        syncing.compareAndSet(true, false)
                    }
                }
            }
        }
    }
}
