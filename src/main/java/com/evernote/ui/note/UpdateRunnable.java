package com.evernote.ui.note;

/**
 * When run, it reloads the note through the handler's outer fragment.
 */
class UpdateRunnable implements Runnable {
    final CeNoteFragment.NoteUpdateHandler handler;

    UpdateRunnable(CeNoteFragment.NoteUpdateHandler noteUpdateHandler) {
        this.handler = noteUpdateHandler;
    }

    @Override
    public void run() {
        this.handler.this$0.reloadNote();
    }
}
