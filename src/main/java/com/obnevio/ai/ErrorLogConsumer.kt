/*
 * Logs an Rx error at info level; the cast requires each value passed in to be a Throwable.
 */
package com.obnevio.ai

import logging.Logger2
import io.reactivex.functions.Consumer

internal object ErrorLogConsumer : Consumer<Any?> {
    override fun accept(t: Any?) {
        val error = t as Throwable
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "EVER_AI: requestValidCountInfo error $error")
        }
    }
}
