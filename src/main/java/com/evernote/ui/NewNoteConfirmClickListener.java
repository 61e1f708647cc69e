/*
 * Handles the confirm button of the new-note tutorial dialog. It marks the fragment's extras as
 * handled and shows the mask. If the fragment tracks a create-list-for-tomorrow tutorial step, it
 * completes that step, then removes the dialog with id 3405.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.evernote.help.HelpChecklistManager;
import com.evernote.help.TutorialDialog;

class NewNoteConfirmClickListener implements TutorialDialog.HelpDialogClickListener {
    final NewNoteFragment fragment;

    NewNoteConfirmClickListener(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.extrasHandled = true;
        final HelpChecklistManager.TutorialStep tutorialStep =
                fragment.helpTutorialStates.get(HelpChecklistManager.TutorialStepType.CREATE_LIST_FOR_TOMORROW);
        fragment.setMaskVisibility(true);
        if (tutorialStep != null) {
            tutorialStep.complete();
        }
        fragment.betterRemoveDialog(3405);
    }
}
