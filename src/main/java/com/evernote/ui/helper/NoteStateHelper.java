package com.evernote.ui.helper;

/**
 * What the state of the open note leaves of a note screen's menu: its items are off when the
 * note is disabled, and the items that need full access are off too when it is limited.
 */
public class NoteStateHelper {

    public boolean disabled;
    public boolean limited;
}
