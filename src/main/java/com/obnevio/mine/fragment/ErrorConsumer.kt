/*
 * On any error from the stream it consumes, refreshes the fragment's sync status and ignores the
 * error itself.
 */
package com.obnevio.mine.fragment

import io.reactivex.functions.Consumer

class ErrorConsumer(private val fragment: MineFragment) : Consumer<Throwable> {
    override fun accept(error: Throwable?) {
        fragment.refreshSyncStatus()
    }
}
