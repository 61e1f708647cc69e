/*
 * Callback object handed to the note header view, holding a reference to its note fragment.
 */
package com.evernote.ui;

public final class NewNoteHeaderListener implements NoteHeaderView.FetchCallback {
    public final NewNoteFragment noteFragment;

    public NewNoteHeaderListener(NewNoteFragment newNoteFragment) {
        this.noteFragment = newNoteFragment;
    }
}
