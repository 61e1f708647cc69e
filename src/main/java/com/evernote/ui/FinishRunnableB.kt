/*
 * Hides the progress dialog of the finalizer's fragment; it does no other work.
 */
package com.evernote.ui

internal class FinishRunnableB(private val finalizer: AudioFinalizer) : Runnable {

    override fun run() {
        finalizer.fragment.hideProgressDialog()
    }
}
