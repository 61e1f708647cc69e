package com.evernote.ui.note;

class RefreshEditorStateRunnable implements Runnable {

    final CeNoteFragment fragment;

    RefreshEditorStateRunnable(CeNoteFragment anotherFragment) {
        fragment = anotherFragment;
    }

    @Override
    public void run() {
        // Defers refreshEditableState to whoever runs this Runnable.
        fragment.refreshEditableState();
    }
}
