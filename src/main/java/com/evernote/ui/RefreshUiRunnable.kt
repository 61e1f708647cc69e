/*
 * Hides the progress dialog on the fragment's handler, but only while the fragment is still
 * attached to its activity.
 */
package com.evernote.ui

internal class RefreshUiRunnable(private val callback: DraftLockCallback) : Runnable {

    override fun run() {
        if (callback.fragment.isAttachedToActivity) {
            callback.fragment.hideProgressDialog()
        }
    }
}
