/*
 * Error handler for the conversion stream. It casts the item to Throwable, tells the callback
 * about the failure first, then logs the message at level 6.
 */
package com.evernote.ui.note

import logging.Logger2 as Logger

internal class MaterialErrorConsumer(private val mCallback: MaterialCallback) :
    io.reactivex.functions.Consumer<Any> {

    override fun accept(o: Any) {
        val throwable = o as Throwable
        mCallback.onFailure()
        if (Logger.isLoggable(6, null)) {
            Logger.log(
                6, null, null,
                "NoteTools_" + "convert attachment to material error msg:" + throwable.message
            )
        }
    }
}
