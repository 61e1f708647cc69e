package com.evernote.ui.long_image.signature

import dw.b_2
import zo.f_2

/**
 * This single shared instance is the error consumer for the note count subscription.
 */
internal class ErrorLogger : f_2<Throwable> {
    override fun accept(e: Throwable) {
        b_2.c.b(6, null, e, null)
    }

    companion object {
        val instance = ErrorLogger()
    }
}
