package com.evernote.ui.note

import logging.Logger2
import zo.f_2

class MaterialAddErrorConsumer<T>(private val showErrorCallback:Boolean, private val callback: MaterialCallback) : f_2<T> {
    override fun accept(res: T) {
        val e = res as Throwable
        // When showErrorCallback is false the error is neither reported nor logged.
        if (showErrorCallback){
            callback.onFailure()
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "NoteTools_"+"add material exception:"+ e.message)
            }
        }
    }
}
