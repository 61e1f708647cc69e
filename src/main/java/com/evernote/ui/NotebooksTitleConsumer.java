/*
 * Sets each String from a reactive stream as the summary, not the title text, of the fragment's
 * titlePreference.
 */
package com.evernote.ui;

import io.reactivex.functions.Consumer;

class NotebooksTitleConsumer implements Consumer {
   final NotebooksPreferenceFragment fragment;

   NotebooksTitleConsumer(NotebooksPreferenceFragment fragment) {
      this.fragment = fragment;
   }

   public void accept(Object value) throws Exception {
      String summary = (String)value;
      this.fragment.titlePreference.setSummary(summary);
   }
}
