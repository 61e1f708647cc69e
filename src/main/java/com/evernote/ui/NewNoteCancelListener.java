/*
 * Marks the new-note fragment's extras as handled when the dialog is cancelled; the confirm
 * listener sets the same flag.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class NewNoteCancelListener implements DialogInterface.OnCancelListener {
    final NewNoteFragment fragment;

    NewNoteCancelListener(NewNoteFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.extrasHandled = true;
    }
}
