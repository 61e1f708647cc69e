/*
 * Ends a clip attempt on any error by calling the callback's onFinish, ignoring the throwable.
 */
package com.evernote.clipper

internal class ClipErrorConsumer(private val callback: ClipboardHelper.ClipCallback) : io.reactivex.functions.Consumer<Throwable> {
    override fun accept(t: Throwable) {
        callback.onFinish()
    }

}
