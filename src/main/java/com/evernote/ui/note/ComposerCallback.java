package com.evernote.ui.note;

import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.Views;

/** What the native composer reports to its note fragment: a tap on an encrypted span, with its range. */
public abstract class ComposerCallback {
    public abstract void onEncryptedSpanTapped(Views.ComposerView composerView, EvernoteEncryptedTextSpan span, int start, int end);
}
