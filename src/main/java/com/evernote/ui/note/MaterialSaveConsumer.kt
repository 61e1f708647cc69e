/*
 * Saves each converted material to the local repository and reports through the callback. Each
 * save is subscribed separately, with results delivered on the main thread. The result and error
 * consumers get a flag that is true only for the last index. An empty list goes straight to
 * onFailure.
 */
package com.evernote.ui.note

import com.obnevio.library.bean.Material
import logging.Logger2 as Logger
import material.cache.MaterialRepository

internal class MaterialSaveConsumer(private val mCallback: MaterialCallback) :
    io.reactivex.functions.Consumer<Any> {

    override fun accept(o: Any) {
        val list = o as List<com.obnevio.library.bean.Material>
        if (list.isNotEmpty()) {
            for (i in list.indices) {
                val result = list[i]
                // For a list of three, only index 2 gets isFinished = true.
                val isFinished = i == list.size - 1
                val callback = mCallback
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "NoteTools_" + "add to local db material = $result")
                }
                MaterialRepository.instance.saveMaterial(result)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                        MaterialAddResultConsumer(isFinished, callback),
                        MaterialAddErrorConsumer(isFinished, callback),
                        io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                        io.reactivex.internal.functions.Functions.emptyConsumer()
                    )
            }
        } else {
            mCallback.onFailure()
        }
    }
}
