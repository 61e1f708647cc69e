/*
 * Handles the result of adding a material to the local database by casting the value to
 * ImportResult and logging which of three outcomes happened, then calling onSuccess when
 * showSuccessCallback is set.
 */
package com.evernote.ui.note

import logging.Logger2
import model.ImportResult
import io.reactivex.functions.Consumer

class MaterialAddResultConsumer<T>(private val showSuccessCallback: Boolean, private val callback: MaterialCallback) : Consumer<T> {
    override fun accept(res: T) {
        when(res as ImportResult){
            ImportResult.SUCCESS -> {
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "NoteTools_add to local db material success!")
                }
            }
            ImportResult.MATERIAL_EXISTS -> {
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "NoteTools_material has exist!")
                }
            }
            else -> {
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "NoteTools_material add to local db error!")
                }
            }
        }
        // The flag alone decides the callback, so MATERIAL_EXISTS and the else outcome also reach
        // onSuccess when it is true.
        if (showSuccessCallback){
        callback.onSuccess()
        }
    }
}
