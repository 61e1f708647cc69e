package com.evernote.ui.note;

import android.content.DialogInterface;

/** The "no" button of the PDF note dialog: the dialog closes and the user stays on the note. */
class PdfNoteDeclineListener implements DialogInterface.OnClickListener {

    final CeNoteFragment fragment;

    PdfNoteDeclineListener(CeNoteFragment anotherFragment) {
        fragment = anotherFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
