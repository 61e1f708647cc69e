/*
 * Handles a failed material add by casting the value to Throwable; only when showErrorCallback is
 * true does it call onFailure and log the message at level 6.
 */
package com.evernote.ui.note

import logging.Logger2
import io.reactivex.functions.Consumer

class MaterialAddErrorConsumer<T>(private val showErrorCallback:Boolean, private val callback: MaterialCallback) : Consumer<T> {
    override fun accept(res: T) {
        // A value that is not a Throwable makes this cast throw ClassCastException.
        val e = res as Throwable
        if (showErrorCallback){
            callback.onFailure()
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "NoteTools_"+"add material exception:"+ e.message)
            }
        }
    }
}
