package com.evernote.publicinterface;

import android.net.Uri;

/** The provider uri of the notes a note screen reads: a space's notes live in linked notebooks. */
public final class NoteUris {

    private NoteUris() {
    }

    public static Uri getNotesUri(boolean spaceNote, boolean linked) {
        return spaceNote || linked ? ProviderContract.LinkedNotes.CONTENT_URI : ProviderContract.Notes.CONTENT_URI;
    }
}
