package com.obnevio.library.http

import constants.ImportResult
import functions.ValueConsumer

internal class DeleteSuccessConsumer<T>(private val parent: DeleteTask) : ValueConsumer<T> {
    override fun accept(o: T) {
        // Success is reported for any Int, including zero rows.
        @Suppress("UNUSED_VARIABLE") val rows = o as Int

        parent.owner.callback?.onSuccess(ImportResult.SUCCESS)
    }
}
