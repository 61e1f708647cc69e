/*
 * Error consumer for a material delete. It casts the item to Throwable, passes it with
 * ImportResult.UNKNOWN to the callback when one was given, then logs it at INFO.
 */
package com.obnevio.library.http

import com.obnevio.library.MaterialCallback
import model.ImportResult
import io.reactivex.functions.Consumer
import logging.Logger2

internal class DeleteMaterialErrorConsumer<T>(@Suppress("RedundantModalityModifier") private final val callback: MaterialCallback?) : Consumer<T> {
    override fun accept(o: T) {
        val exception = o as Throwable
        callback?.onError(ImportResult.UNKNOWN, exception)
        if (Logger2.instance.isLoggable(android.util.Log.INFO, null)) Logger2.instance.log(android.util.Log.INFO, null, null, "deleteFileOnSDCard failed error = $exception")
    }
}
