package com.obnevio.supernote.paywall.apiservice

import io.reactivex.functions.Consumer

/**
 * Drops refresh failures, so saveConfig is not called and the saved config stays as it was.
 */
object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        // Errors of the refresh request are ignored.
    }
}
