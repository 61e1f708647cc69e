package notelock

import callback.ResultCallback
import lock.ConvertLockResult
import lock.EditLock
import model.LinkedNotebookModel
import java.util.concurrent.ConcurrentHashMap

/**
 * The edit locks this account holds on notes, keyed by note guid; each entry keeps the notebook
 * (and linked notebook, for a shared note) the lock was taken in.
 */
class NoteLockManager {
    private class HeldLock(val notebookGuid: String?, val linkedNotebook: LinkedNotebookModel?)

    private val locks = ConcurrentHashMap<String, HeldLock>()

    /** True when this account holds the lock on [noteGuid]. */
    fun holdsLock(noteGuid: String?): Boolean = noteGuid != null && locks.containsKey(noteGuid)

    /**
     * Takes the lock on [noteGuid] for this account ([linkedNotebookGuid] set for a note of a linked
     * notebook); [listener] is told SUCCESS once it is held (also when it was held already).
     */
    fun acquireLock(noteGuid: String?, isLinked: Boolean, linkedNotebookGuid: String?, listener: ResultCallback<ConvertLockResult>?) {
        if (noteGuid == null) {
            listener?.accept(ConvertLockResult(EditLock.Status.FAILED))
            return
        }
        locks.putIfAbsent(noteGuid, HeldLock(if (isLinked) linkedNotebookGuid else null, null))
        listener?.accept(ConvertLockResult(EditLock.Status.SUCCESS))
    }

    /** Drops the local entry for [noteGuid]. */
    fun removeLock(noteGuid: String?) {
        if (noteGuid != null) locks.remove(noteGuid)
    }

    /**
     * Gives up the lock on [noteGuid] taken in [notebookGuid] / [linkedNotebook]; [onReleased]
     * runs once it is let go.
     */
    fun releaseLock(
        noteGuid: String?,
        notebookGuid: String?,
        linkedNotebook: LinkedNotebookModel?,
        onReleased: Runnable?
    ) {
        removeLock(noteGuid)
        onReleased?.run()
    }
}
