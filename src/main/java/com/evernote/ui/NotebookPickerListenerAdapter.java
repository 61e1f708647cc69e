/*
 * Stores a NotebookPickerFragment.SelectionListener in a NotebookPickerListener implementation,
 * fixed after construction.
 */
package com.evernote.ui;

class NotebookPickerListenerAdapter
    implements NotebookPickerListener
{

    NotebookPickerListenerAdapter(NotebookPickerFragment.SelectionListener selectionListener)
    {
        pickerListener = selectionListener;
    }

    final NotebookPickerFragment.SelectionListener pickerListener;
}
