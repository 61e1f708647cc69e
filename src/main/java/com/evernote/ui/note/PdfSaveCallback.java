/*
 * Save callback for exporting a note to PDF. On success it shows a non-cancelable dialog on the UI
 * thread for the saved note's GUID: the yes button opens that note through ViewNoteClickListener,
 * and the no button goes to PdfNoteDeclineListener. Errors are only logged.
 */
package com.evernote.ui.note;

import android.app.AlertDialog;

import com.obnevio.eldaren.R;

import callback.SaveCallback;

class PdfSaveCallback implements SaveCallback {

    final CeNoteFragment fragment;

    PdfSaveCallback(CeNoteFragment anotherFragment) {
        fragment = anotherFragment;
    }

    @Override
    public void onSaved(final String s) {
        // The dialog is built inside runOnUiThread on the fragment's activity, so mActivity must
        // not be null when onSaved runs.
        fragment.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CeNoteFragment owner = fragment;
                CeNoteFragment.LOG.debugWithThrowable("kw guid = " + s, null);
                new AlertDialog.Builder(owner.getContext())
                        .setTitle(owner.getResources().getString(R.string.note_to_pdf_success))
                        .setMessage(owner.getResources().getString(R.string.go_to_pdf_note)).setCancelable(false)
                        .setNegativeButton(owner.getResources().getString(R.string.no), new PdfNoteDeclineListener(owner))
                        .setPositiveButton(owner.getResources().getString(R.string.yes), new ViewNoteClickListener(owner, s))
                        .create().show();
            }
        });
    }

    @Override
    public void onError(final String s) {
        CeNoteFragment.LOG.error("save pdf to note failed = " + s);
    }
}
