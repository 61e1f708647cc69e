/*
 * Runs one step of the note-list button tutorial. start posts, after a delay, a prompt for the
 * step's button, tracks that it was shown, and installs a hide listener. That listener cancels the
 * step, completes it, or schedules its completion, depending on how the prompt closed. complete
 * and cancel both remove the step from the fragment's helpTutorialStates after the base handling.
 */
package com.evernote.ui;

import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.help.HelpChecklistManager;
import com.evernote.messages.NoteListMessages;
import com.evernote.ui.skittles.NoteButtonType;
import com.evernote.ui.skittles.SkittleTutorialPrompt;
import com.obnevio.eldaren.R;

class SkittleTutorialListener extends HelpChecklistManager.TutorialStep {
  final NoteListFragment fragment;
  final HelpChecklistManager.TutorialStepType step;

  /**
   * type goes to the base TutorialStep and is what getType returns later; step chooses the prompt.
   */
  SkittleTutorialListener(NoteListFragment fragment, HelpChecklistManager.TutorialStepType type, HelpChecklistManager.TutorialStepType step) {
    super(type);
    this.fragment = fragment;
    this.step = step;
  }

  @Override
  public void complete() {
    super.complete();
    fragment.helpTutorialStates.remove(step);
  }

  @Override
  public void cancel() {
    super.cancel();
    fragment.helpTutorialStates.remove(step);
  }

  @Override
  public void start() {
    // A restarted step shows its prompt with no wait; any other waits 200 ms.
    long delay = getState() == HelpChecklistManager.TutorialStep.State.RESTARTED ? 0L : 200L;
    fragment.uiHandler.postDelayed(new Runnable() {

      public void run() {
        // The fragment may have exited, or lost its buttons, during the delay; then nothing is
        // shown.
        if (fragment.mbIsExited || fragment.skittles == null) {
          return;
        }

        if (fragment.getBottomContainer() != null) {
          AnimatorCompat.visibility(fragment.getBottomContainer(), 8);
        }
        if (step == HelpChecklistManager.TutorialStepType.SKITTLE_CLICK_CAMERA) {
          fragment.setTutorialPrompt(SkittleTutorialPrompt.showPrompt(fragment.mActivity, NoteButtonType.CAMERA, 2, 3, true, R.string.skittle_tutorial_description_camera));
          fragment.skittles.setTutorialActive(true);
          fragment.trackLaunchEvent(NoteListMessages.MessageKey.TUTORIAL_2_SHOWN, false);
        } else if (step == HelpChecklistManager.TutorialStepType.SKITTLE_CLICK_TEXT_NOTE) {
          // A restarted text-note step uses a 30 ms in-animation delay and a fresh one 150 ms.
          // Unlike the other steps, this one leaves setTutorialActive untouched.
          long inAnimationDelay = getState() == HelpChecklistManager.TutorialStep.State.RESTARTED ? 30L : 150L;
          fragment.setTutorialPrompt(SkittleTutorialPrompt.showPromptDelayed(fragment.mActivity, NoteButtonType.TEXT, 1, 3, getState() == HelpChecklistManager.TutorialStep.State.RESTARTED, R.string.skittle_tutorial_description_text, inAnimationDelay, false));
          fragment.trackLaunchEvent(NoteListMessages.MessageKey.TUTORIAL_1_SHOWN, false);
        } else if (step == HelpChecklistManager.TutorialStepType.SKITTLE_CLICK_REMINDER) {
          // While a reminder is being created, this returns before any prompt or hide listener is
          // set.
          if (fragment.getReminderCreationInProgress()) {
            return;
          }
          fragment.setTutorialPrompt(SkittleTutorialPrompt.showPrompt(fragment.mActivity, NoteButtonType.REMINDER, 3, 3, true, R.string.skittle_tutorial_description_reminder));
          fragment.skittles.setTutorialActive(true);
          fragment.trackLaunchEvent(NoteListMessages.MessageKey.TUTORIAL_3_SHOWN, false);
        } else if (step == HelpChecklistManager.TutorialStepType.SKITTLE_CLICK_HANDWRITING) {
          fragment.setTutorialPrompt(SkittleTutorialPrompt.showPrompt(fragment.mActivity, NoteButtonType.HANDWRITING, 3, 3, true, R.string.skittle_tutorial_description_handwriting));
          fragment.skittles.setTutorialActive(true);
          fragment.trackLaunchEvent(NoteListMessages.MessageKey.TUTORIAL_3_SHOWN, false);
        } else {
          // An unknown step returns before getTutorialPrompt is read, since no prompt was set for
          // it.
          NoteListFragment.LOG7.errorWithThrowable("Wrong step " + step, null);
          return;
        }
        fragment.getTutorialPrompt().setOnHidePromptListener(new SkittleTutorialPrompt.HidePromptListener() {

          @Override
          public void onHide(boolean demoCanceled, boolean completed) {
            fragment.setTutorialPrompt(null);
            // For example, onHide(false, false) gives hide true and passes false. onHide(true,
            // false) gives hide false and passes true. onHide(false, true) passes false.
            boolean hide = !demoCanceled && !completed;

            NoteListFragment.onSkittleTutorialClick(fragment, step, !hide && !completed);
            if (hide) {
              // Only when getType is the text-note step is tutorial mode turned off on this path.
              cancel();
              if (fragment.skittles != null) {
                if (getType() == HelpChecklistManager.TutorialStepType.SKITTLE_CLICK_TEXT_NOTE) {
                  fragment.skittles.setTutorialActive(false);
                }
              }
            } else if (completed) {
              complete();
            } else {
              if (step != HelpChecklistManager.TutorialStepType.SKITTLE_CLICK_REMINDER) {
                // After a demo cancel, the step completes 3000 ms later for camera and 1000 ms
                // later otherwise; reminder steps are not completed here.
                long delay = step == HelpChecklistManager.TutorialStepType.SKITTLE_CLICK_CAMERA ? 3000L : 1000L;
                fragment.uiHandler.postDelayed(new Runnable() {

                  public void run() {
                    complete();
                  }
                }, delay);
              }

            }
          }
        });
      }

    }, delay);
  }
}
