/*
 * Cancel handler for the note-download progress dialog: it logs the cancel and closes the hosting
 * activity unless the fragment reports the note is ready.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class DownloadingNoteCancelListener implements DialogInterface.OnCancelListener {
    DownloadingNoteCancelListener(final NewNoteFragment fragment) {
        this.fragment = fragment;
    }
    final NewNoteFragment fragment;
    @Override
    public void onCancel(DialogInterface dialog) {
        NewNoteFragment.LOG.debugWithThrowable("DLG_DOWNLOADING_LATEST_NOTE::onCancel",null);
        // If the note is already ready, cancelling only dismisses the dialog and the editor stays
        // open.
        if (!fragment.isNoteReady()) {
            fragment.finishActivity();
        }

    }
}
