package com.evernote.ui.note;

import callback.ResultCallback;
import lock.ConvertLockResult;

/**
 * Routes convert and lock-action callbacks to CeNoteFragment's handlers for the held fragment.
 */
public final class NoteFragmentCallbackForwarder implements ResultCallback<ConvertLockResult>, CeNoteFragment.Callback {

    public final CeNoteFragment fragment;

    public NoteFragmentCallbackForwarder(CeNoteFragment anotherFragment) {
        fragment = anotherFragment;
    }

    @Override
    public void onComplete() {
        // After the sync, the lock is asked for again, as the fragment's own failed-lock path does.
        fragment.scheduleConvertToRte();
    }

    @Override
    public void accept(ConvertLockResult result) {
        // The fragment's edit-lock callback, which reads whether the lock is held itself.
        fragment.tryConvertToRte();
    }
}
