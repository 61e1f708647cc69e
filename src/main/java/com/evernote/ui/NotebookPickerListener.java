package com.evernote.ui;

/**
 * A listener of a notebook picker; {@link NotebookPickerListenerAdapter} wraps a
 * {@link NotebookPickerFragment.SelectionListener} as one.
 */
public interface NotebookPickerListener {
}
