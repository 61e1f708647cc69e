/*
 * Runnable that shows an alert on the fragment's context. It uses the message resource given at
 * construction and has one OK button that closes the alert through the shared dismiss listener.
 */
package com.evernote.ui.note;

import com.evernote.util.DialogUtils;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;

public final class ConvertFailedDialogRunnable implements Runnable {
    public final int messageRes;
    public final CeNoteFragment fragment;

    @Override
    public final void run() {
        CeNoteFragment ceNoteFragment = this.fragment;
        int i = this.messageRes;
        TaggedLogger taggedLogger = CeNoteFragment.LOG;
        // Built and shown only when run, so the fragment must still have a context at that moment.
        DialogUtils.createPaddedAlertDialogBuilder(ceNoteFragment.getContext()).setMessage(i).setPositiveButton(R.string.convert_rte_failed_ok, DismissClickListener.INSTANCE).create().show();
    }

    public ConvertFailedDialogRunnable(CeNoteFragment ceNoteFragment, int i) {
        this.fragment = ceNoteFragment;
        this.messageRes = i;
    }
}
