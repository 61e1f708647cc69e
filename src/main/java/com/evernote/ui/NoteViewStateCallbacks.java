/*
 * Lets a caller read the checked, empty and ready state, and switch loading on or off.
 */
package com.evernote.ui;

public interface NoteViewStateCallbacks {
    boolean isChecked();

    boolean isEmpty();

    void setLoading(boolean loading);

    boolean isReady();
}
