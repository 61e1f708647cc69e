/*
 * When the dialog is cancelled, hides the soft keyboard of the given EditText and removes dialog
 * 2121 from the fragment.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.evernote.ui.helper.ScreenUtils;

class ClearTextOnCancelListener implements DialogInterface.OnCancelListener {
    final EditText editText;
    final EvernoteFragment fragment;

    ClearTextOnCancelListener(
            EditText editText,
            EvernoteFragment evernoteFragment
    ) {
        this.editText = editText;
        this.fragment = evernoteFragment;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // Any exception from hiding the keyboard is swallowed, so the dialog removal below still
        // runs.
        try {
            ScreenUtils.hideKeyboard(editText);
        } catch (Exception e) {

        }
        fragment.betterRemoveDialog(2121);
    }
}
