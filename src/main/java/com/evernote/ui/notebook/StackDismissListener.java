package com.evernote.ui.notebook;

import android.content.DialogInterface;

/** Drops the stack list dialog (83) once it closes, so it is built anew with the current stacks. */
class StackDismissListener implements DialogInterface.OnDismissListener {
    private final NotebookFragment fragment;

    StackDismissListener(NotebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.betterRemoveDialog(83);
    }
}
