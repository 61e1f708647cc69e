/*
 * Passes every changed view-option value straight to the note list fragment's setViewOptions,
 * without checks.
 */
package com.evernote.ui;

import com.evernote.ui.helper.ViewOptionsDialogs;

class NoteListSortListener implements ViewOptionsDialogs.ViewOptionListener {

    final NoteListFragment fragment;

    NoteListSortListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onOptionChanged(int value) {
        fragment.setViewOptions(value);
    }
}
