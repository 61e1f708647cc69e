package com.evernote.note.composer;

/**
 * The composer screen for a note opened from the app's note lists.
 */
public class NoteActivity extends NewNoteActivity {
}
