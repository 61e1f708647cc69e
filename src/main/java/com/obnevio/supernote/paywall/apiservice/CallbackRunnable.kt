package com.obnevio.supernote.paywall.apiservice

/**
 * Lets a Kotlin lambda be passed where a zo.a_2 is expected.
 */
class CallbackRunnable(private val callbackRunnable: () -> Unit) : zo.a_2 {
    override fun run() {
        callbackRunnable()
    }
}
