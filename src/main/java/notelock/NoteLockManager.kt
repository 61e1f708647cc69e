package notelock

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
