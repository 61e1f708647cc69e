/*
 * Runnable that sets the activity's auto-save flag to the value captured at construction, whenever
 * it is run.
 */
package com.evernote.ui;

class AutoSavingNoteDeferredTask implements Runnable {
    final AutoSavingNoteActivity activity;
    final boolean enabled;

    AutoSavingNoteDeferredTask(AutoSavingNoteActivity autoSavingNoteActivity, boolean enabled) {
        this.activity = autoSavingNoteActivity;
        this.enabled = enabled;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.activity.setAutoSaveEnabled(this.enabled);
    }
}
