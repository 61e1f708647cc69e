/*
 * Opens the notebooks list for one account when the offline preference is clicked.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountUtils;

class NotebooksOfflineClickListener implements Preference.OnPreferenceClickListener {
   final AbstractAccount account;
   final NotebooksPreferenceFragment fragment;

   NotebooksOfflineClickListener(NotebooksPreferenceFragment fragment, AbstractAccount account) {
      this.fragment = fragment;
      this.account = account;
   }

   public boolean onPreferenceClick(Preference preference) {
      AbstractAccount businessAccount;
      // For a business account that isInvalid, the matching business account is looked up. In
      // every other case, or when that lookup returns null, the original account is used.
      if(this.account.getAccountInfo().isBusinessAccount() && this.account.isInvalid()) {
         businessAccount = AccountUtils.findBusinessAccount(this.account);
      } else {
         businessAccount = null;
      }

      AbstractAccount target = businessAccount;
      if(businessAccount == null) {
         target = this.account;
      }

      NotebooksPreferenceFragment.showNotebooksFor(this.fragment, target);
      // Returns true, so the click counts as handled.
      return true;
   }
}
