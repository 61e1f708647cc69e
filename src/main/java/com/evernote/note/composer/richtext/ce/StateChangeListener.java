package com.evernote.note.composer.richtext.ce;

/**
 * Told when the note screen changes the editor's state: its mode, and whether the note is
 * encrypted and editable.
 */
public interface StateChangeListener {
    void onStateChanged(String mode, boolean fromScreen, boolean encrypted, boolean editable);
}
