/*
 * Shared RxJava error consumer that passes each Throwable to Logger2.log, with a fixed first
 * argument and null for the other two.
 */
package com.evernote.ui.long_image.signature

import logging.Logger2
import io.reactivex.functions.Consumer

internal class ErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Logger2.log(6, null, e, null)
    }

    companion object {
        val instance = ErrorLogger()
    }
}
