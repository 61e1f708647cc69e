package com.evernote.client

import vo.a0_2
import vo.t_2

interface SyncEventManager {
    /**
     * inForeground picks the delivery route for the event's intent; dispatchEvent passes false.
     */
    fun sendEvent(syncEvent: SyncEvent2, inForeground: Boolean)

    fun observeSyncEvents2(): a0_2<Boolean>

    fun dispatchEvent(syncEvent: SyncEvent2)

    fun isSyncRunning(): Boolean

    fun observeSyncEvents(): t_2<SyncEvent2>

    fun shouldStartSync(options: SyncService.SyncOptions, reason: String): Boolean
}
