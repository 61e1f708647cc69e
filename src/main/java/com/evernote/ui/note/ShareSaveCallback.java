/*
 * Handles a save that comes before sharing a note. An empty note dismisses progress and shows a
 * toast, an unchanged note runs the given action, and a null result gets the default handling.
 */
package com.evernote.ui.note;

import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import save.SaveResult;

class ShareSaveCallback extends CeNoteFragment.DefaultCompletionCallback {
    final CeNoteFragment noteFragment;
    final Runnable notChangedAction;

    ShareSaveCallback(CeNoteFragment noteFragment, Runnable notChangedAction) {
        noteFragment.super();
        this.noteFragment = noteFragment;
        this.notChangedAction = notChangedAction;
    }

    @Override
    public void onSaveAborted(SaveResult result) {
        CeNoteFragment.log.debug("onNoteShareClicked::onSaveAborted");
        if (result != null) {
            // Any other non-null error does nothing here.
            SaveResult.Error error = result.error;
            if (error == SaveResult.Error.ERROR_EMPTY_NOTE) {
                dismissProgress();
                ToastUtils.show(R.string.note_is_empty_share);
            } else if (error == SaveResult.Error.ERROR_NOTE_NOT_CHANGED) {
                notChangedAction.run();
            }
        } else {
            super.onSaveAborted(result);
        }
    }

    @Override
    public void onBgSyncAborted() {
        CeNoteFragment.log.debug("onNoteShareClicked::onBgSyncAborted");
        // When background sync was aborted, sharing still goes ahead through finishAndRun if the
        // fragment allows sharing without sync. Otherwise the default handling runs and a toast
        // asks the user to try again.
        if (noteFragment.canShareWithoutSync()) {
            finishAndRun();
        } else {
            super.onBgSyncAborted();
            ToastUtils.show(R.string.note_not_synced_try_again);
        }
    }
}
