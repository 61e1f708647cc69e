package com.evernote.ui.phone;

/**
 * The drawer note screen opened as a screen of its own (from a link or another app), so finishing
 * it returns to where the user came from.
 */
public class DrawerNoteViewAloneActivity extends DrawerNoteViewActivity {
}
