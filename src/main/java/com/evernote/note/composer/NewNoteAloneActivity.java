package com.evernote.note.composer;

/**
 * The note composer opened from outside the app's screens (clipper, scanner, other apps): a screen
 * of its own, so finishing it returns to where the user came from.
 */
public class NewNoteAloneActivity extends NewNoteActivity {
}
