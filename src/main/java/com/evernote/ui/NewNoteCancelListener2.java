/*
 * Sets the new-note fragment's extrasHandled flag to true whenever the dialog it listens to is
 * cancelled.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NewNoteCancelListener2 implements DialogInterface.OnCancelListener {
    final NewNoteFragment fragment;

    NewNoteCancelListener2(NewNoteFragment newNoteFragment) {
        fragment = newNoteFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.extrasHandled = true;
    }
}
