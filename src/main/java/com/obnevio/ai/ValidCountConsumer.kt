/*
 * Receives a request-limit result from an Rx stream, logs it and passes it to the view model; the
 * cast requires each value to be an AiRequestLimit.
 */
package com.obnevio.ai

import com.obnevio.ai.bean.AiRequestLimit
import logging.Logger2
import io.reactivex.functions.Consumer

internal class ValidCountConsumer<T>(val model: PdfAiChatViewModel) : Consumer<T> {
    override fun accept(t: T) {
        val limit = t as AiRequestLimit
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "EVER_AI: requestValidCountInfo $limit")
        }
        model.handleValidCountResponse(limit)
    }
}
