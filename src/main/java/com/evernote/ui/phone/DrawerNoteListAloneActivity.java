package com.evernote.ui.phone;

/**
 * The drawer note list opened as a screen of its own (from a search result or another app), so
 * finishing it returns to where the user came from.
 */
public class DrawerNoteListAloneActivity extends DrawerNoteListActivity {
}
