/*
 * Stateless singleton click listener that dismisses its dialog for any button index. It keeps no
 * reference to a fragment, so one instance can serve every dialog.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

import logging.TaggedLogger;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    private DismissDialogListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        TaggedLogger taggedLogger = CeNoteFragment.LOG;
        // Any button index gets the same treatment.
        dialogInterface.dismiss();
    }
}
