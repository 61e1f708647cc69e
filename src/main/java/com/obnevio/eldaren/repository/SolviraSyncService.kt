package com.obnevio.eldaren.repository

import app.util.AppUtils
import bus.RxBus as AppEventBus
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.types.CommentState
import com.obnevio.eldaren.repository.db.SolviraCommentRepository
import com.obnevio.eldaren.repository.db.SolviraRepository
import com.obnevio.eldaren.repository.db.SolviraResRepository
import com.obnevio.eldaren.repository.file.SolviraFileRepository
import com.obnevio.eldaren.repository.network.EldarenFileServiceRepository
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository
import com.obnevio.eldaren.util.RxUtils
import com.obnevio.eldaren.util.SolviraEventBean
import com.obnevio.eldaren.util.SolviraSyncEvent
import eldaren.model.CollectionAction
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Uploads kollections made or changed on this device: new or dirty items are queued, and one
 * thread at a time sends each item's dirty resources, its meta (new items), its content and its
 * comments still to sync, then clears the item's local flags and tells the listeners.
 */
object SolviraSyncService {

    private val queue = ConcurrentLinkedQueue<Solvira>()

    private val running = AtomicBoolean(false)

    // A new client each time, so the upload follows the account signed in now.
    private val netRepository get() = SolviraOperateNetRepository()

    /**
     * Queues every new or dirty kollection in the database, and those with comments to sync, and
     * starts the upload.
     */
    fun subscribeSync() {
        RxUtils.runIo { ArrayList(SolviraRepository.getSolviraDao().getNewOrDirty()).apply { addAll(LocalKollectionsProvider()) } }
            .subscribe(SyncResultConsumer) { AppUtils.logError("SolviraSyncService subscribeSync", it) }
    }

    /**
     * Hands one kollection just saved on this device to the upload.
     */
    fun submitSolvira(solvira: Solvira) {
        addSolvira(solvira)
        startSyncThread()
    }

    fun addSolvira(solvira: Solvira) {
        if (queue.none { it.guid == solvira.guid }) {
            queue.add(solvira)
        }
    }

    fun startSyncThread() {
        if (!running.compareAndSet(false, true)) return
        Thread({
            var synced = false
            try {
                while (true) {
                    val solvira = queue.poll() ?: break
                    synced = runCatching { sync(solvira) }
                        .onFailure { AppUtils.logError("SolviraSyncService sync ${solvira.guid}", it) }
                        .getOrDefault(false) || synced
                }
            } finally {
                running.set(false)
            }
            if (synced) {
                AppEventBus.getInstance().post(SolviraSyncEvent())
            }
            // Items queued while the loop was ending get a new run.
            if (queue.isNotEmpty()) startSyncThread()
        }, "SolviraSyncService").start()
    }

    private fun sync(solvira: Solvira): Boolean {
        val dao = SolviraRepository.getSolviraDao()
        val resDao = SolviraResRepository.getSolviraResDao()
        for (res in resDao.getDirtyActive(solvira.guid)) {
            val path = SolviraFileRepository.resourceFilePath(solvira.guid, res.hash, res.length)
            EldarenFileServiceRepository.uploadFile(path, res.mime, false) ?: return false
            res.isDirty = false
            resDao.updateEntity(res)
        }
        if (dao.isNewCollection(solvira.guid) && !netRepository.saveSolvira(solvira).isSuccess()) {
            return false
        }
        val content = SolviraFileRepository.readContent(solvira.guid)
        val response = netRepository.saveContent(solvira.guid, content, resDao.getActiveBySolviraGuid(solvira.guid), solvira)
        if (!response.isSuccess() || !syncComments(solvira.guid)) return false
        dao.updateNewCollection(solvira.guid, 0)
        dao.updateDirty(solvira.guid, 0)
        solvira.isNewCollection = false
        solvira.isDirty = false
        AppEventBus.getInstance().post(SolviraEventBean(CollectionAction.UPDATE, solvira))
        return true
    }

    /**
     * Sends the item's comments by their state (new, edited, deleted), then marks them synced: a
     * deleted one leaves the device, the others become NORMAL.
     */
    private fun syncComments(solviraGuid: String): Boolean {
        val commentDao = SolviraCommentRepository.getDao()
        val comments = commentDao.findBySolviraGuid(solviraGuid)
        comments.forEach { it.content = SolviraFileRepository.readComment(solviraGuid, it.guid) }
        val byState = comments.groupBy { it.state }
        byState[CommentState.NEW]?.let { if (!netRepository.saveComments(it).isSuccess()) return false }
        byState[CommentState.UPDATE]?.let { if (!netRepository.updateComments(it).isSuccess()) return false }
        byState[CommentState.DELETE]?.let { deleted ->
            if (!netRepository.deleteComments(solviraGuid, deleted.map { it.guid }).isSuccess()) return false
        }
        for (comment in comments) {
            if (comment.state == CommentState.DELETE) {
                commentDao.deleteEntities(comment)
                SolviraFileRepository.deleteComment(solviraGuid, comment.guid)
            } else {
                commentDao.updateStateByGuid(comment.guid, CommentState.NORMAL.value)
            }
        }
        return true
    }
}
