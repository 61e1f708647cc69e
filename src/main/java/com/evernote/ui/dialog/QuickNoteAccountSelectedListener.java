package com.evernote.ui.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.Pref;
import com.evernote.client.AbstractAccount;

/**
 * The quick note's account spinner: the chosen account becomes the dialog's account and is kept as the quick
 * note account for next time.
 */
class QuickNoteAccountSelectedListener implements AdapterView.OnItemSelectedListener {
    final QuickNoteDialogActivity activity;

    QuickNoteAccountSelectedListener(QuickNoteDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.accountSpinnerAdapter.setPendingPosition(position);
        AbstractAccount account = activity.accountSpinnerAdapter.getItem(position);
        Pref.QUICK_NOTE_ACCOUNT.set(account.getUserId());
        activity.setAccount(account, false);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
