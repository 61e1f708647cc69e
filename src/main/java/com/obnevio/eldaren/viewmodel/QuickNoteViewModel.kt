/*
 * Deletes a quick note and reports the outcome as a LiveData Boolean. Notes flagged as new are
 * removed only from the local file, database and resource stores. Other notes go through the
 * server delete call first. Only on a successful response are their local copies removed and the
 * account's item, archive and clip counts refreshed from the totals the server returns. In both
 * paths a DELETE event is posted on the event bus before the result is emitted.
 */
package com.obnevio.eldaren.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.util.AppUtils
import bus.RxBus as AppEventBus
import com.evernote.android.room.entity.Solvira
import com.obnevio.eldaren.http.ApiScopeHolder
import com.obnevio.eldaren.repository.db.SolviraRepository
import com.obnevio.eldaren.repository.db.SolviraResRepository
import com.obnevio.eldaren.repository.file.SolviraFileRepository
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository
import com.obnevio.eldaren.util.ClipQuotaChecker
import com.obnevio.eldaren.util.SolviraEventBean
import com.obnevio.eldaren.util.inDb
import eldaren.model.CollectionAction
import kotlinx.coroutines.withContext
import text2.ConstantUtils
import text2.AppUtils as LogUtils

/*
* 快速笔记：直接调删除接口
* */
class QuickNoteViewModel : ViewModel() {

    /**
     * Built on first use, so a view model that only deletes new notes never creates the network
     * repository.
     */
    private val networkService by lazy { SolviraOperateNetRepository() }

    /**
     * Removes the note's files, its database row and its resource rows, all keyed by the note's
     * guid.
     */
    private fun deleteLocal(solvira: Solvira) {
        SolviraFileRepository.deleteCollection(solvira.guid)
        SolviraRepository.getInstance().deleteKollections(arrayOf(solvira))
        SolviraResRepository.getInstance().deleteBySolviraGuid(solvira.guid)
    }

    /**
     * Returns the note on a successful response and null otherwise; a null here makes
     * deleteQuickNote emit false.
     */
    private suspend fun deleteInServer(solvira: Solvira): Solvira? {
        val responseJson = networkService.deleteCollection(solvira.guid)
        AppUtils.logError("删除收藏:$responseJson", null as Exception?)

        return if (responseJson.isSuccess()) {
            // Local removal is skipped for a note that inDb reports as not stored.
            if (solvira.inDb()) {
                deleteLocal(solvira)
            }

            val archiveTotal =
                responseJson.data
            val totalArchiveNum =
                archiveTotal?.archiveTotal ?: 0
            val totalItemNum =
                archiveTotal?.itemTotal

            // Counts are only touched when the server sent an item total, and each session field
            // is written only when it differs.
            if (totalItemNum != null) {
                ConstantUtils.getAccountSession("Global.accountManager()", "Global.accountManager().account.info()")
                    .run {
                        if (this.solviraItemCount != totalItemNum) {
                            this.solviraItemCount = totalItemNum
                        }
                        if (this.solviraArchiveCount != totalArchiveNum) {
                            this.solviraArchiveCount = totalArchiveNum
                        }
                    }
                val totalNum = totalItemNum + totalArchiveNum
                ClipQuotaChecker.setClipCount(totalNum)
                ClipQuotaChecker.setClipCount(totalNum)
            }
            solvira
        }else{
            null
        }

    }

    fun deleteQuickNote(solvira: Solvira) = liveData {
        // The deletion runs in the API scope's context, and the coroutine resumes before posting
        // and emitting.
        val deleteResult = withContext(ApiScopeHolder.getScope()) {
            if (solvira.isNewCollection) {
                deleteLocal(solvira)
                solvira
            } else {
                deleteInServer(solvira)
            }
        }
        // The event is posted even when the server delete failed and the emitted value is false.
        AppEventBus.getInstance().post(SolviraEventBean(CollectionAction.DELETE, solvira))
        LogUtils.logSolviraName(solvira, StringBuilder().append("发送通知删除收藏："))
        emit(deleteResult != null)
    }
}
