/*
 * Logs any Throwable it receives at error level, for use as an Rx error handler.
 */
package com.evernote.ui.templates.gallery

import android.util.Log
import io.reactivex.functions.Consumer
import logging.Logger2

object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Logger2.instance.log(Log.ERROR, null, error, null)
    }
}
