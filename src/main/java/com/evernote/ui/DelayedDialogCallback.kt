/*
 * Tutorial step that, when started, waits 400 ms on the fragment's UI handler before showing
 * dialogId through DelayedDialogRunnable.
 */
package com.evernote.ui

import com.evernote.help.HelpChecklistManager

class DelayedDialogCallback(val fragment: NoteListFragment, val dialogId: Int, listener: HelpChecklistManager.TutorialStepType): HelpChecklistManager.TutorialStep(listener) {
    override fun onStepStarted() {
        fragment.uiHandler.postDelayed(DelayedDialogRunnable(this), 400L)
    }
}
