package com.evernote.client

import callback.ResultCallback
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import lock.ConvertLockResult
import lock.EditLock

/** Brings single notes of [account] up to date by running the account's sync. */
class NoteSyncManager(private val account: AbstractAccount) {

    /**
     * Syncs the account so note [noteGuid] is current, then tells [listener] on the main thread:
     * SUCCESS once the sync has run, FAILED when it could not start or was cut short. The whole
     * account syncs, so the note's own values ([isLinked], [linkedNotebookGuid], [businessId],
     * [usn]) do not change the request.
     */
    fun syncNote(noteGuid: String?, isLinked: Boolean, linkedNotebookGuid: String?, businessId: Int, usn: Int,
                 listener: ResultCallback<ConvertLockResult>) {
        Single.fromCallable {
            val started = SyncService.requestSync(
                SyncService.SyncOptions(account, false, SyncService.SyncMode.BY_APP_IMP, false), "syncNote $noteGuid")
            if (started) SyncService.awaitSyncComplete()
            ConvertLockResult(if (started) EditLock.Status.SUCCESS else EditLock.Status.FAILED)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ listener.accept(it) }, { listener.accept(ConvertLockResult(EditLock.Status.FAILED)) })
    }
}
