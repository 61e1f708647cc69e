/*
 * Listens for draft events from NoteDraft and posts work to the fragment's handler, either
 * OpenUriRunnable to open or store the Uri, or RefreshUiRunnable to just hide the dialog.
 */
package com.evernote.ui

import android.net.Uri
import com.evernote.note.composer.draft.NoteDraft
import draftstatus.DraftStatus

internal class DraftLockCallback(val fragment: NewNoteFragment<*>, val useGallery: Boolean, internal val uri: Uri, val index: Int) : NoteDraft.DraftListener {

    override fun onDraftStatus(status: DraftStatus?) {
        // Only a non-null status whose state is 1 or 2 leads to the Uri path; a null status or any
        // other state only hides the dialog.
        val handled = status != null && (status.state == 2 || status.state == 1)
        if (handled) {
            postUiUpdate()
        } else {
            fragment.mHandler.post(RefreshUiRunnable(this))
        }
    }

    override fun onComplete() {
        postUiUpdate()
    }

    override fun onCancel() {
        postUiUpdate()
    }

    override fun onError(msg: String) {}

    override fun onStart() {}

    protected fun postUiUpdate() {
        fragment.mHandler.post(OpenUriRunnable(this))
    }
}
