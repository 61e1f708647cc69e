package com.evernote.ui;

/**
 * Base activity of the app's plain (not fragment-hosting) screens.
 */
public class EvernoteActivity extends BetterActivity {
}
