/*
 * Confirm button for the attachment notice on the share path: it closes the notice, then opens the
 * share dialog using the fragment and share type held by the owning observer.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

import com.obnevio.share.dialog.ShareNoteDialog;

class ShareNoteClickListener implements DialogInterface.OnClickListener {
    final ShareAttachmentObserver observer;

    ShareNoteClickListener(ShareAttachmentObserver shareAttachmentObserver) {
        this.observer = shareAttachmentObserver;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // Values are read from the fragment at click time, not when the notice was shown.
        ShareNoteDialog.show(this.observer.fragment.mActivity, this.observer.fragment.noteTitle, this.observer.fragment.getNotebookGuid(), this.observer.fragment.isBusiness(), this.observer.fragment.noteState.isShared(), this.observer.shareType, this.observer.fragment.notebookName, this.observer.fragment.getShareOrigin());
    }
}
