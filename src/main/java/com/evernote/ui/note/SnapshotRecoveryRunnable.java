/*
 * Success action for snapshot recovery: it logs the outcome and saves the note at once.
 * RecoveryErrorConsumer logs the failure case instead.
 */
package com.evernote.ui.note;

import com.evernote.ui.NewNoteFragment;

import io.reactivex.functions.Action;
import logging.TaggedLogger;

public final class SnapshotRecoveryRunnable implements Action {
    public final CeNoteFragment fragment;

    @Override
    public final void run() {
        // The assignment compiles only because CeNoteFragment is a NewNoteFragment.
        NewNoteFragment newNoteFragment = this.fragment;
        TaggedLogger taggedLogger = CeNoteFragment.LOG;
        taggedLogger.debugWithThrowable("###### recoveryNoteWithSnapShot success", null);
        taggedLogger.debugWithThrowable("handleImmediateSave()", null);
        // The save runs on whatever thread completes the recovery chain, right after the two log
        // lines.
        newNoteFragment.performSave(false, true, null);
    }

    public SnapshotRecoveryRunnable(CeNoteFragment ceNoteFragment) {
        this.fragment = ceNoteFragment;
    }
}
