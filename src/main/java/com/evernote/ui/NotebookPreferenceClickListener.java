/*
 * Opens the notebook list from a preference click and chooses which account the list shows.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountUtils;

class NotebookPreferenceClickListener implements Preference.OnPreferenceClickListener {

    final NotebooksPreferenceFragment fragment;
    final AbstractAccount account;

    NotebookPreferenceClickListener(NotebooksPreferenceFragment fragment, AbstractAccount account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only a valid business account is swapped for its primary account. If the lookup returns
        // null, or the account is personal or invalid, the clicked account is used. Returning true
        // marks the click as handled.
        final AbstractAccount businessAccount = this.account.getInfo().isBusinessAccount() && this.account.isValid() ? AccountUtils.findPrimaryAccount(this.account) : null;
        final AbstractAccount createNoteAccount = (businessAccount != null) ? businessAccount : this.account;
        NotebooksPreferenceFragment.showNotebooks(this.fragment, createNoteAccount);
        return true;
    }
}
