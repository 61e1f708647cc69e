/*
 * Takes each String from a reactive stream and sets it as the summary of the fragment's
 * summaryPreference.
 */
package com.evernote.ui;

import android.preference.Preference;

import io.reactivex.functions.Consumer;

class NotebooksSummaryConsumer implements Consumer {
   final NotebooksPreferenceFragment fragment;

   NotebooksSummaryConsumer(NotebooksPreferenceFragment fragment) {
      this.fragment = fragment;
   }

   public void accept(Object value) throws Exception {
      String summary = (String)value;
      Preference preference = this.fragment.summaryPreference;
      // While summaryPreference is null, incoming values are dropped without error.
      if(preference != null) {
         preference.setSummary(summary);
      }

   }
}
