/*
 * Handles a tap on one notebook row by selecting the notebook whose guid was bound to the row.
 */
package com.evernote.ui;

import android.view.View;

class NotebookPickerClickListener implements View.OnClickListener {
    final String notebookGuid;
    final NotebookPickerFragment.NotebookAdapter picker;

    NotebookPickerClickListener(NotebookPickerFragment.NotebookAdapter nVar, String str) {
        this.picker = nVar;
        this.notebookGuid = str;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The first argument is always null here; the guid alone names the selection.
        this.picker.outer.selectNotebook(null, this.notebookGuid);
    }
}
