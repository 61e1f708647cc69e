package com.obnevio.supernote.paywall.apiservice

/**
 * Lets a Kotlin lambda be passed where an io.reactivex.functions.Action is expected.
 */
class CallbackRunnable(private val callbackRunnable: () -> Unit) : io.reactivex.functions.Action {
    override fun run() {
        callbackRunnable()
    }
}
