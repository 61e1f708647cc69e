/*
 * Shows the premium prompt for the given offlineItem service level when the offline preference is
 * clicked. It passes fixed source and feature strings and returns true to mark the click as
 * handled.
 */
package com.evernote.ui;

import android.preference.Preference;

import tiers.ServiceLevel;

class OfflineSettingsClickListener implements Preference.OnPreferenceClickListener {
   final NotebooksPreferenceFragment fragment;
   final ServiceLevel offlineItem;

   OfflineSettingsClickListener(NotebooksPreferenceFragment fragment, ServiceLevel offlineItem) {
      this.fragment = fragment;
      this.offlineItem = offlineItem;
   }

   public boolean onPreferenceClick(Preference preference) {
      this.fragment.activity.showPremiumPrompt(this.offlineItem, "perm_offline_button_settings", "OFFLINE");
      return true;
   }
}
