/*
 * RxJava error consumer for a delete. It casts the item to Throwable, reports it with
 * ImportResult.UNKNOWN to the parent's material callback when one is set, then logs it at INFO.
 */
package com.obnevio.library.http

import model.ImportResult
import io.reactivex.functions.Consumer
import logging.Logger2

internal class DeleteFileErrorConsumer<T>(private val parent: MaterialApiClient.DeleteCallback) : Consumer<T> {
    override fun accept(o: T) {
        val exception = o as Throwable
        parent.materialCallback?.onError(ImportResult.UNKNOWN, exception)
        if (Logger2.instance.isLoggable(android.util.Log.INFO, null)) Logger2.instance.log(android.util.Log.INFO, null, null, "deleteFileOnSDCard failed error = $exception")
    }
}
