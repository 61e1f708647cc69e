/*
 * Runnable that starts an auto-save on the activity that owns the given callback.
 */
package com.evernote.ui;

class AutoSavingNoteSaveTask implements Runnable {
    final AutoSavingNoteActivity.AutoSaveCallback task;

    AutoSavingNoteSaveTask(AutoSavingNoteActivity.AutoSaveCallback cVar) {
        this.task = cVar;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.task.outer.autoSave();
    }
}
