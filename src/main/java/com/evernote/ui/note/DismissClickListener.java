/*
 * Stateless singleton click listener that closes whichever dialog it is attached to, whatever
 * button index is passed. ConvertFailedDialogRunnable uses it for its OK button.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

import logging.TaggedLogger;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    private DismissClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        TaggedLogger taggedLogger = CeNoteFragment.LOG;
        // Dismissing is the only effect; no fragment state changes and nothing else runs.
        dialogInterface.dismiss();
    }
}
