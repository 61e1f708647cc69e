package com.evernote.client

import io.reactivex.Single
import io.reactivex.Observable

interface SyncEventManager {
    /**
     * inForeground picks the delivery route for the event's intent; dispatchEvent passes false.
     */
    fun sendEvent(syncEvent: SyncEvent2, inForeground: Boolean)

    fun observeSyncEvents2(): Single<Boolean>

    fun dispatchEvent(syncEvent: SyncEvent2)

    fun isSyncRunning(): Boolean

    fun observeSyncEvents(): Observable<SyncEvent2>

    fun shouldStartSync(options: SyncService.SyncOptions, reason: String): Boolean
}
