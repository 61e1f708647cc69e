package com.evernote.note.composer;

/**
 * The stand-alone composer screen that note links open in for editor accounts.
 */
public class NewNoteAloneNoPopupActivity extends NewNoteAloneActivity {
}
