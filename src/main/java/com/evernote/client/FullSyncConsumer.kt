/*
 * Takes a disposable and asks the sync event manager to start a manual sync tagged
 * "FullSyncObservable"; it throws IllegalStateException when the manager declines.
 */
package com.evernote.client

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class FullSyncConsumer<T : Disposable> constructor(private val syncEventManager: SyncEventManager) : Consumer<T> {

    override fun accept(disposable: T) {
        val optionsToUse = SyncService.SyncOptions(SyncService.SyncMode.MANUAL)

        if (!syncEventManager.shouldStartSync(optionsToUse, "FullSyncObservable")) {
            throw IllegalStateException("For some reason the sync couldn't be started")
        }
    }
}
