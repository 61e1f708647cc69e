/*
 * Runs as the completion action of the attachment item built in AudioAttachRunnable: it first runs
 * the finalizer's optional onFinished callback, then hides the fragment's progress dialog.
 */
package com.evernote.ui

import io.reactivex.functions.Action

internal class AttachmentCompletionTask(private val attach: AudioAttachRunnable) : Action {

    override fun run() {
        val finalizer: AudioFinalizer = attach.finalizer
        val fragment: NewNoteFragment<*> = finalizer.fragment
        val runnable: Runnable? = finalizer.onFinished
        if (runnable != null) {
            runnable.run()
        }
        // Errors from hiding the dialog are printed and swallowed, so this action never fails the
        // subscription.
        try {
            fragment.hideProgressDialog()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
