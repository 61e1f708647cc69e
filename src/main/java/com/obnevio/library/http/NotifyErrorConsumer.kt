/*
 * Consumer that requires an Int item, then passes the status and error fixed at construction to
 * the target's onFailure.
 */
package com.obnevio.library.http

import com.obnevio.library.MaterialOperationCallback
import model.ImportResult
import io.reactivex.functions.Consumer

internal class NotifyErrorConsumer<T>(private val target: MaterialOperationCallback?, private val status: ImportResult, private val error: Throwable) : Consumer<T> {
    override fun accept(o: T) {
        val rows = o as Int
        target?.onFailure(status, error)
    }
}
