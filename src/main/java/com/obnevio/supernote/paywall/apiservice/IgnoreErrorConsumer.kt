package com.obnevio.supernote.paywall.apiservice

import zo.f_2

/**
 * Drops refresh failures, so saveConfig is not called and the saved config stays as it was.
 */
object IgnoreErrorConsumer : f_2<Throwable> {
    override fun accept(throwable: Throwable) {
        // Errors of the refresh request are ignored.
    }
}
