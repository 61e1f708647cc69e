/*
 * Runs on the fragment's handler and calls duplicateNote with the five values captured by
 * DelayedSaveRunnable, in their original order.
 */
package com.evernote.ui.note;

class PostSaveRunnable implements Runnable {
    final DelayedSaveRunnable delayedSave;

    PostSaveRunnable(DelayedSaveRunnable delayedSave) {
        this.delayedSave = delayedSave;
    }

    @Override
    public void run() {
        DelayedSaveRunnable runnable = delayedSave;
        runnable.noteFragment.duplicateNote(runnable.first, runnable.flag, runnable.second, runnable.third, runnable.fourth);
    }
}
