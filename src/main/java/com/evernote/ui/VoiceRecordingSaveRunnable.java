/*
 * Saves the fragment's draft after a voice recording is added, passing the owner's force flag and
 * note. It finishes the owner's host when closeAfterSave is set.
 */
package com.evernote.ui;

class VoiceRecordingSaveRunnable implements Runnable {
   final NewNoteFragment.VoiceRecordingCallback owner;

   VoiceRecordingSaveRunnable(NewNoteFragment.VoiceRecordingCallback owner) {
      this.owner = owner;
   }

   public void run() {
      NewNoteFragment.LOG.debugWithThrowable("Voice recording added to editor, saving now .. ", (Throwable)null);
      this.owner.fragment.saveDraft(false, this.owner.force, this.owner.note);
      if(this.owner.closeAfterSave) {
         this.owner.host.finish();
      }

   }
}
