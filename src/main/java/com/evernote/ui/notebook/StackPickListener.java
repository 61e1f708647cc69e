package com.evernote.ui.notebook;

import android.content.DialogInterface;

/** Moves the selected notebook into the stack picked from the stack list (dialog 83). */
class StackPickListener implements DialogInterface.OnClickListener {
    private final NotebookFragment fragment;
    private final String[] stacks;

    StackPickListener(NotebookFragment fragment, String[] stacks) {
        this.fragment = fragment;
        this.stacks = stacks;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.saveNotebookStack(fragment.selectedNotebook, stacks[which]);
        dialog.dismiss();
    }
}
