/*
 * Opens the business cards screen through the fragment when its preference is clicked, and returns
 * true so that the click counts as handled.
 */
package com.evernote.ui;

import android.preference.Preference;

class BusinessCardsPreferenceClickListener implements Preference.OnPreferenceClickListener {
   final BusinessCardsPreferenceFragment fragment;

   BusinessCardsPreferenceClickListener(BusinessCardsPreferenceFragment fragment) {
      this.fragment = fragment;
   }

   public boolean onPreferenceClick(Preference preference) {
      this.fragment.openBusinessCards();
      return true;
   }
}
