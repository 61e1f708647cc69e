/*
 * Runs the object returned by ServiceLocator.evernoteProcess(); the fragment argument is not kept.
 */
package com.evernote.ui;

import com.evernote.util.ServiceLocator;

class NewNoteProcessRunnable implements Runnable {
   NewNoteProcessRunnable(NewNoteFragment fragment) {
   }

   public void run() {
      ServiceLocator.evernoteProcess().execute();
   }
}
