package com.evernote.ui.note;

import editlock.ActionEvent;
import editlock.EditLockHelper;

/**
 * Routes convert and lock-action callbacks to CeNoteFragment's static handlers for the held
 * fragment.
 */
public final class NoteFragmentCallbackForwarder implements EditLockHelper.ActionListener, CeNoteFragment.ConvertListener {

    public final CeNoteFragment fragment;

    public NoteFragmentCallbackForwarder(CeNoteFragment anotherFragment) {
        fragment = anotherFragment;
    }

    @Override
    public void onConverted() {
        CeNoteFragment.handleConverted(fragment);
    }

    @Override
    public void onActionResult(ActionEvent actionEvent) {
        CeNoteFragment.handleLockActionResult(fragment, actionEvent);
    }
}
