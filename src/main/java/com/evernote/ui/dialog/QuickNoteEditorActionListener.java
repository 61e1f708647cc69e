/*
 * Handles the title editor's Done action by moving focus to the content editor and consuming the
 * action. Other actions return false and fall through to default handling.
 */
package com.evernote.ui.dialog;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class QuickNoteEditorActionListener implements TextView.OnEditorActionListener {
    final QuickNoteDialogActivity activity;

    QuickNoteEditorActionListener(QuickNoteDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.contentEdit.requestFocus();

            return true;
        }

        return false;
    }
}
