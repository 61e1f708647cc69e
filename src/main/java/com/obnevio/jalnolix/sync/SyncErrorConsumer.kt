/*
 * Logs the message of any throwable that reaches the graph sync chain's error path, so the failure
 * ends up in the log.
 */
package com.obnevio.jalnolix.sync

import io.reactivex.functions.Consumer
import logging.Logger2 as Logger

internal object SyncErrorConsumer :
    Consumer<Throwable> {
    override fun accept(t: Throwable) {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "NodeGraphSyncService_sync graph exception [${t.message}]")
        }
    }
}
