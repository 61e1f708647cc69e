package com.evernote.ui.note;

import android.content.DialogInterface;

public final class ConfirmOpenListener implements DialogInterface.OnClickListener {
    public final ShareDialogObserver observer;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ShareDialogObserver shareDialogObserver = this.observer;
        // Dismiss the notice, then open the note preview, as the fragment's own share path does.
        dialogInterface.dismiss();
        CeNoteFragment ceNoteFragment = shareDialogObserver.fragment;
        ceNoteFragment.openPreviewNote();
    }

    public ConfirmOpenListener(ShareDialogObserver shareDialogObserver) {
        this.observer = shareDialogObserver;
    }
}
