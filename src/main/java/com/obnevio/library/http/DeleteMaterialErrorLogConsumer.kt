/*
 * Behaves like DeleteMaterialErrorConsumer. The item must be a Throwable or the cast throws, the
 * optional callback gets onError with ImportResult.UNKNOWN, and an INFO log line follows.
 */
package com.obnevio.library.http

import com.obnevio.library.MaterialCallback
import model.ImportResult
import io.reactivex.functions.Consumer
import logging.Logger2

internal class DeleteMaterialErrorLogConsumer<T>(@Suppress("RedundantModalityModifier") private final val callback: MaterialCallback?) : Consumer<T> {
    override fun accept(o: T) {
        val exception = o as Throwable
        callback?.onError(ImportResult.UNKNOWN, exception)
        if (Logger2.instance.isLoggable(android.util.Log.INFO, null)) Logger2.instance.log(android.util.Log.INFO, null, null, "deleteFileOnSDCard failed error = $exception")
    }
}
