package com.evernote.ui.note;

import callback.ResultCallback;
import lock.ConvertLockResult;
import lock.EditLock;

public final class LockStatusCallback implements ResultCallback<ConvertLockResult> {

    public final CeNoteFragment fragment;

    public final boolean locked;

    public final CeNoteFragment.Callback callback;

    public LockStatusCallback(CeNoteFragment anotherFragment, boolean locked, CeNoteFragment.Callback callback) {
        this.fragment = anotherFragment;
        this.locked = locked;
        this.callback = callback;
    }

    @Override
    public final void accept(ConvertLockResult result) {
        // A granted lock keeps the caller's callback. Any other result, including a null one,
        // uses a forwarder and tracks the manual-turn event.
        if (result != null && result.status == EditLock.Status.SUCCESS) {
            fragment.convertToRteWithLock(locked, false, callback);
        } else {
            fragment.convertToRteWithLock(locked, false, new NoteFragmentCallbackForwarder(fragment));
            fragment.trackRteEvent("manuturn_to_rte_noeditlock");
        }
    }
}
