/*
 * Decides where a graph sync resumes and runs it: the saved per-account marker is used only when
 * local nodes exist, then the service's batch loop runs synchronously before success is emitted.
 */
package com.obnevio.jalnolix.sync

import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import com.obnevio.utils.PrefUtil
import io.reactivex.MaybeEmitter
import io.reactivex.MaybeOnSubscribe
import app.jalnolix.JalnoLixProvider

internal class GraphSyncSubscriber(private val service: NodeGraphSyncService) :
    MaybeOnSubscribe<Boolean> {

    override fun subscribe(emitter: MaybeEmitter<Boolean>) {
        val nodeCount =
            JalnoLixProvider(ServiceLocator.accountManager().account).getNodeCount()
        var latestSyncDate = ""
        // Zero local nodes leaves the marker empty, which forces a fetch from the start.
        if (nodeCount > 0) {
            latestSyncDate = PrefUtil.getString(
                Evernote.getEvernoteApplicationContext(),
                ServiceLocator.accountManager().account.info().accountType.toString() +
                        "_graph_last_sync_key",
                ""
            ) ?: ""
        }
        service.requestGraphBatch(latestSyncDate)
        emitter.onSuccess(true)
        emitter.onComplete()

    }
}
