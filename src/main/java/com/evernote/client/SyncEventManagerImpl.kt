/*
 * Publishes sync events through a serialized relay and, when an event builds an intent, as an app
 * broadcast carrying its account. observeSyncResult turns that stream into one boolean once
 * syncing has stopped.
 */
package com.evernote.client

import android.content.Intent
import broadcast.Broadcaster
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import app.rx.RxSchedulers
import io.reactivex.Single
import io.reactivex.Observable

class SyncEventManagerImpl() : SyncEventManager {
    override fun sendEvent(syncEvent: SyncEvent, inForeground: Boolean) {
        val logger = logging.Logger2.instance
        if (logger.isLoggable(3, null)) logger.log(3, null, null, "sendSyncEvent $syncEvent")

        // only the sync thread or a broadcast event stores the new sync status
        if (SyncService.isSyncThread() || syncEvent.broadcast) {
            (syncEvent as? SyncEvent.ProgressSource)?.let {
                // Only ProgressSource events carry a status; if the event has no account or info()
                // yields null, the ?. chain leaves the status unstored.
                val status = it.progress
                if (logger.isLoggable(4, null)) logger.log(4, null, null, "sendSyncEvent, change sync status $status")
                syncEvent.account?.info()?.setViewOptions(status)
            }
        } else {
            if (syncEvent is SyncEvent.ProgressSource && logger.isLoggable(4, null)) logger.log(4, null, null, "sendSyncEvent, don't change sync status, other thread ${Thread.currentThread().name}")
        }

        if (syncEvent is SyncEvent.ChunkDone) {
            Evernote.triggerAccountSync(syncEvent.account, true)
        }
        eventRelay.accept(syncEvent)
        syncEvent.buildIntent()?.let {
            ServiceLocator.accountManager().putAccountInIntent(it, syncEvent.account)
            val context = Evernote.getEvernoteApplicationContext()
            // dispatchEvent always passes false, so only direct sendEvent callers can add the
            // foreground receiver flag.
            if (inForeground) {
                Broadcaster.send(context, it.addFlags(Intent.FLAG_RECEIVER_FOREGROUND))
            } else {
                Broadcaster.send(context, it)
            }
        }
    }

    /**
     * Waits for the first SyncDone or SyncError; switchMap drops an older poll when a newer event
     * arrives. Example: a SyncError during a running sync yields false at the first idle 20 ms
     * tick. The relay never completes, so the Single waits until such an event arrives.
     */
    override fun observeSyncResult(): Single<Boolean> =
            observeSyncEvents()
                    .doOnSubscribe(FullSyncConsumer(this))
                    .map(SyncEventPassThrough)
                    .observeOn(RxSchedulers.computationScheduler())
                    .filter(SyncStatusFilter)
                    .switchMap(SyncCompletionWaiter(this))
                    .firstOrError()

    override fun dispatchEvent(syncEvent: SyncEvent) = sendEvent(syncEvent, false)

    override fun isSyncRunning(): Boolean = SyncService.isSyncRunning()

    override fun observeSyncEvents(): Observable<SyncEvent> = eventRelay

    override fun shouldStartSync(options: SyncService.SyncOptions, reason: String): Boolean = SyncService.requestSync(options, reason)

    /**
     * toSerialized lets sendEvent be called from several threads without interleaving emissions to
     * subscribers.
     */
    private val eventRelay: Relay<SyncEvent> = PublishRelay.create<SyncEvent>().toSerialized()
}
