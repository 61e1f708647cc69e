/*
 * Finishes a share: if the fragment is still attached, it hides the progress dialog and starts the
 * intent held by the ShareCompletion.
 */
package com.evernote.ui

internal class StartActivityRunnable(private val completion: ShareCompletion) : Runnable {

    override fun run() {
        if (completion.listener.fragment.isAttachedToActivity) {
            completion.listener.fragment.hideProgressDialog()
            completion.listener.fragment.startActivity(completion.intent)
        }
    }
}
