package com.obnevio.note.composer.richtext.command

import callback.ResultCallback
import logging.Logger2

/**
 * Logs the editor's reply to the command called [name] at debug level.
 */
internal class NamedResultCallback<T>(private val name: String) : ResultCallback<T> {
    override fun accept(result: T) {
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "$name result: $result")
        }
    }
}
