/*
 * Logs that a graph sync finished, ignoring the emitted Boolean value, which carries no extra
 * information.
 */
package com.obnevio.jalnolix.sync

import io.reactivex.functions.Consumer
import logging.Logger2 as Logger

internal object SyncSuccessConsumer : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "NodeGraphSyncService_sync graph complete!")
        }
    }
}
