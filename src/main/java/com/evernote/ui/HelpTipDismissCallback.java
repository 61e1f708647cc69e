/*
 * A tutorial step that, when dismissed, either restarts or completes itself depending on its
 * state, and then drops its tip from the fragment's helpTutorialStates.
 */
package com.evernote.ui;

import com.evernote.help.HelpChecklistManager;

class HelpTipDismissCallback extends HelpChecklistManager.TutorialStep {
   final NoteListFragment fragment;
   final HelpChecklistManager.TutorialStepType tip;

   HelpTipDismissCallback(NoteListFragment fragment, HelpChecklistManager.TutorialStepType stepType, HelpChecklistManager.TutorialStepType tip) {
      super(stepType);
      this.fragment = fragment;
      this.tip = tip;
   }

   @Override
   public void onDismissed() {
      if(this.state == HelpChecklistManager.TutorialStep.State.RESTARTED) {
         this.restart();
      } else {
         this.complete();
      }

      // The tip is removed on both paths, so after any dismissal the fragment has no entry for it.
      this.fragment.helpTutorialStates.remove(this.tip);
   }
}
