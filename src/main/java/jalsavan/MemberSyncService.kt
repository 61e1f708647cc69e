/*
 * Declares member syncing by id list, a pending flush meant for worker threads, and error
 * reporting.
 */
package jalsavan

import androidx.annotation.WorkerThread

interface MemberSyncService {

    suspend fun sync (ids: List<Int>)

    @WorkerThread
    fun flushPending ()

    fun reportError(errorCode: Int, title: String, message: String)
}
