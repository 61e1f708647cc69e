/*
 * Toggles the linkedInService sign-in from a preference click.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.cardscan.LinkedInService;
import com.obnevio.eldaren.R;

class LinkedInPreferenceClickListener implements Preference.OnPreferenceClickListener {
   final BusinessCardsPreferenceFragment fragment;
   final LinkedInService linkedInService;
   final Preference preference;

   LinkedInPreferenceClickListener(BusinessCardsPreferenceFragment fragment, LinkedInService linkedInService, Preference preference) {
      this.fragment = fragment;
      this.linkedInService = linkedInService;
      this.preference = preference;
   }

   public boolean onPreferenceClick(Preference clicked) {
      // When signed in, it signs out and switches the title to the sign-in text at once. When not
      // signed in, it only starts LinkedInAuthActivity with request code 9 and changes no title
      // here.
      if(this.linkedInService.isSignedIn()) {
         this.linkedInService.signOut();
         this.preference.setTitle(R.string.linked_in_pref_title_sign_in);
      } else {
         BusinessCardsPreferenceFragment host = this.fragment;
         host.startActivityForResult(LinkedInAuthActivity.createIntent(host.getHostActivity()), 9);
      }

      // Returns true in both branches, so the click always counts as handled.
      return true;
   }
}
