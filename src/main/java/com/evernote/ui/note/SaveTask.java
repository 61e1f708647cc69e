/*
 * Background task that makes sure a draft exists. It creates one under the fragment's save lock
 * when mDraft is null, then runs the optional completion runnable.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.ui.NewNoteFragment;

class SaveTask extends NewNoteFragment<RichTextComposerCe>.BackgroundTask {
    final CeNoteFragment noteFragment;
    final Runnable onComplete;

    SaveTask(CeNoteFragment fragment, Runnable runnable) {
        fragment.super();
        this.noteFragment = fragment;
        this.onComplete = runnable;
    }

    @Override
    protected void onComplete() {
        Runnable runnable = onComplete;
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public Boolean doInBackground() throws Exception {
        // The null check and the creation share the lock, so two SaveTasks cannot both see null
        // and each create a draft.
        synchronized (this.noteFragment.mSaveLock) {
            if (noteFragment.mDraft == null) {
                this.noteFragment.createDraft(false);
            }
        }
        return Boolean.TRUE;
    }
}
