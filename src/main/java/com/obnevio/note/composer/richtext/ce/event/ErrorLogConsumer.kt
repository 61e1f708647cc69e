/*
 * Logs errors from the cloud font lookup stream at level 6. The message depends on the error: a
 * GetFontException with code 1 logs its own message, any other code logs a generic text, and any
 * other throwable logs its string form.
 */
package com.obnevio.note.composer.richtext.ce.event

import io.reactivex.functions.Consumer
import logging.Logger2

internal object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        if (t is GetFontException) {
            when {
                // Code 1 is the error the handler raises when a font event carries no fonts.
                t.errorCode == 1 -> {
                    if (Logger2.isLoggable(6, null)) {
                        Logger2.log(6, null, null, "GetCloudFontsInfoHandler_${t.errorMsg}")
                    }
                }
                else -> {
                    if (Logger2.isLoggable(6, null)) {
                        Logger2.log(6, null, null, "GetCloudFontsInfoHandler_unknown error!")
                    }
                }
            }
        } else {
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "GetCloudFontsInfoHandler_${"get font info exception:$t"}")
            }
        }
    }
}
