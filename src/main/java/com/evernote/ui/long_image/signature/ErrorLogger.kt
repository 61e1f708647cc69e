package com.evernote.ui.long_image.signature

import dw.b_2
import io.reactivex.functions.Consumer

/**
 * This single shared instance is the error consumer for the note count subscription.
 */
internal class ErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        b_2.c.b(6, null, e, null)
    }

    companion object {
        val instance = ErrorLogger()
    }
}
