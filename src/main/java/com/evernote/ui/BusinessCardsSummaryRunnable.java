/*
 * Looks up the name of the fragment's businessGuid notebook and shows it as the summary of the
 * given preference.
 */
package com.evernote.ui;

import android.preference.Preference;
import android.text.TextUtils;

class BusinessCardsSummaryRunnable implements Runnable {
   final BusinessCardsPreferenceFragment fragment;
   final Preference preference;

   BusinessCardsSummaryRunnable(BusinessCardsPreferenceFragment fragment, Preference preference) {
      this.fragment = fragment;
      this.preference = preference;
   }

   public void run() {
      // The lookup is tried with false first. It is retried with true only when that result is
      // null or empty.
      String cached = this.fragment.account.getProviderCache().getNotebookName(this.fragment.businessGuid, false);
      String summary = cached;
      if(TextUtils.isEmpty(cached)) {
         summary = this.fragment.account.getProviderCache().getNotebookName(this.fragment.businessGuid, true);
      }

      // If both lookups give an empty name, the summary is left as it was. setSummary is posted to
      // the activity's UI thread.
      if(!TextUtils.isEmpty(summary)) {
         final String text = summary;
         this.fragment.activity.runOnUiThread(new Runnable() {
            public void run() {
               BusinessCardsSummaryRunnable.this.preference.setSummary(text);
            }
         });
      }

   }
}
