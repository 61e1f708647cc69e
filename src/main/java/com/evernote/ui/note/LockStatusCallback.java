package com.evernote.ui.note;

import editlock.ActionEvent;
import editlock.EditLockHelper;

public final class LockStatusCallback implements EditLockHelper.ActionListener {

    public final CeNoteFragment fragment;

    public final boolean locked;

    public final CeNoteFragment.ConvertListener callback;

    public LockStatusCallback(CeNoteFragment anotherFragment, boolean locked, CeNoteFragment.ConvertListener callback) {
        this.fragment = anotherFragment;
        this.locked = locked;
        this.callback = callback;
    }

    @Override
    public final void onActionResult(ActionEvent actionEvent) {
        // Result code 1 keeps the caller's callback. Any other result, including a null event,
        // uses a forwarder and tracks the manual-turn event.
        if (actionEvent != null && actionEvent.resultCode == 1) {
            fragment.turnToRte(locked, false, callback);
        } else {
            fragment.turnToRte(locked, false, new NoteFragmentCallbackForwarder(fragment));
            fragment.trackRteEvent("manuturn_to_rte_noeditlock");
        }
    }
}
