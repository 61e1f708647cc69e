/*
 * Success consumer that casts the item to an Int, ignores the count, and reports
 * ImportResult.SUCCESS to the parent's callback even for zero rows.
 */
package com.obnevio.library.http

import model.ImportResult
import io.reactivex.functions.Consumer

internal class DeleteSuccessConsumer<T>(private val parent: MaterialApiClient.DeleteCallback) : Consumer<T> {
    override fun accept(o: T) {
        @Suppress("UNUSED_VARIABLE") val rows = o as Int

        parent.materialCallback?.onSuccess(ImportResult.SUCCESS)
    }
}
