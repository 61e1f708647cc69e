/*
 * Handles a successful page fetch: logs the URL, title and icon URL held in ClipboardHelper's
 * shared fields, then signals completion through the callback.
 */
package com.evernote.clipper

import logging.Logger2

internal class ClipSuccessConsumer(private val callback: ClipboardHelper.ClipCallback) : io.reactivex.functions.Consumer<Unit> {
    override fun accept(t: Unit) {
        val logger = Logger2.instance
        // The message is built only when level 4 is loggable.
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "mWebUrl = ${ClipboardHelper.webUrl}, mWebTitle = ${ClipboardHelper.webTitle}, mWebIconUrl = ${ClipboardHelper.webIconUrl}")
        }
        callback.onFinish()
    }
}
