/*
 * For each item it reports the construction-time status through onSuccess. A non-Int item makes
 * the cast throw first.
 */
package com.obnevio.library.http

import com.obnevio.library.MaterialOperationCallback
import model.ImportResult
import io.reactivex.functions.Consumer

internal class NotifyStatusAltConsumer<T>(private val target: MaterialOperationCallback?, private val status: ImportResult) : Consumer<T> {
    override fun accept(o: T) {
        val rows = o as Int
        target?.onSuccess(status)
    }
}
