/*
 * Contract for publishing sync events, observing them as a stream or as one boolean outcome,
 * checking whether a sync runs, and requesting a sync.
 */
package com.evernote.client

import io.reactivex.Single
import io.reactivex.Observable

interface SyncEventManager {
    fun sendEvent(syncEvent: SyncEvent, inForeground: Boolean)

    fun observeSyncResult(): Single<Boolean>

    fun dispatchEvent(syncEvent: SyncEvent)

    fun isSyncRunning(): Boolean

    fun observeSyncEvents(): Observable<SyncEvent>

    fun shouldStartSync(options: SyncService.SyncOptions, reason: String): Boolean
}
