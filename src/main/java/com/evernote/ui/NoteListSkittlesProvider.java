/*
 * Gives the fragment framework the note list's skittle controller when it asks for one.
 */
package com.evernote.ui;

import com.evernote.ui.skittles.SkittleController;

class NoteListSkittlesProvider implements EvernoteFragment.SkittleProvider {
    final NoteListFragment noteListFragment;

    NoteListSkittlesProvider(NoteListFragment noteListFragment) {
        this.noteListFragment = noteListFragment;
    }

    @Override // com.evernote.ui.EvernoteFragment.SkittleProvider
    public SkittleController getSkittle() {
        // The field is read on each call, so a controller replaced later in the fragment is
        // returned.
        return this.noteListFragment.skittles;
    }
}
