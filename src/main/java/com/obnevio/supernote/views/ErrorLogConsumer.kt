/*
 * Logs a failed purchase-status update at level 6, with a fixed tag prefix and the error's
 * message.
 */
package com.obnevio.supernote.views

import logging.Logger2

internal object ErrorLogConsumer : io.reactivex.functions.Consumer<Any?> {
    override fun accept(o: Any?) {
        // Any value that is not a Throwable fails this cast with ClassCastException.
        val e = o as Throwable
        val logger = Logger2.logger
        if (logger.isLoggable(6, null)) {
            val builder = StringBuilder().append("CloudFontClassifyFragment_")
            val message = StringBuilder().append("update purchaseStatus fail msg:").append(e.message)
            logger.log(6, null, null, builder.append(message.toString()).toString())
        }
    }
}
