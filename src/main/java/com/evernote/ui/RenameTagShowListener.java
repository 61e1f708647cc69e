package com.evernote.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.widget.SimpleTextWatcher;

/**
 * Once the rename-tag dialog shows: the name field gets the focus and the keyboard, and while it is typed in, a
 * name that is empty or holds a comma shows the error and, like the unchanged old name, leaves OK
 * disabled. RenameTagListener renames only while the error is hidden.
 */
class RenameTagShowListener implements DialogInterface.OnShowListener {

    final AlertDialog dialog;
    final EditText nameText;
    final EvernoteFragment fragment;
    final String oldName;
    final TextView errorText;

    RenameTagShowListener(AlertDialog dialog, EditText nameText, EvernoteFragment fragment, String oldName,
                          TextView errorText) {
        this.dialog = dialog;
        this.nameText = nameText;
        this.fragment = fragment;
        this.oldName = oldName;
        this.errorText = errorText;
    }

    @Override
    public void onShow(DialogInterface di) {
        final Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        nameText.requestFocus();
        nameText.setSelection(nameText.getText().length());
        ScreenUtils.showKeyboardDelayed(nameText, 100);
        ok.setEnabled(false);
        nameText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String name = s.toString().trim();
                boolean invalid = TextUtils.isEmpty(name) || name.contains(",");
                errorText.setVisibility(invalid ? View.VISIBLE : View.GONE);
                ok.setEnabled(!invalid && !name.equals(oldName));
            }
        });
    }
}
