/*
 * Runs on the fragment's handler after a draft event. If the fragment is still attached, it hides
 * the dialog, then either opens the gallery at the Uri or stores the Uri as a snapshot.
 */
package com.evernote.ui

internal class OpenUriRunnable(private val callback: DraftLockCallback) : Runnable {

    override fun run() {
        if (callback.fragment.isAttachedToActivity) {
            callback.fragment.hideProgressDialog()
            if (callback.useGallery) {
                // A negative index is clamped to zero, so an index of -1 opens position 0.
                callback.fragment.openGallery(callback.uri, if (callback.index < 0) 0 else callback.index)
            } else {
                callback.fragment.storeSnapshotUri(callback.uri)
            }
        }
    }
}
