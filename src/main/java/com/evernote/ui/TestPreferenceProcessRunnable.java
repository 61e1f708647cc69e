/*
 * Runs the object returned by ServiceLocator.evernoteProcess(); the activity passed to the
 * constructor is not stored.
 */
package com.evernote.ui;

import com.evernote.util.ServiceLocator;

class TestPreferenceProcessRunnable implements Runnable {
   TestPreferenceProcessRunnable(TestPreferenceActivity activity) {
   }

   public void run() {
      ServiceLocator.evernoteProcess().execute();
   }
}
