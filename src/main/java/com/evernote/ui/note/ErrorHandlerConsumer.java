package com.evernote.ui.note;

import io.reactivex.functions.Consumer;

/**
 * Error path of a long-image job. The throwable is ignored. Whatever the error, it leaves
 * long-image mode and restores the edit mode given at construction.
 */
public final class ErrorHandlerConsumer implements Consumer {
    public final boolean editMode;
    public final CeNoteFragment fragment;

    @Override
    public final void accept(Object obj) {
        CeNoteFragment ceNoteFragment = this.fragment;
        boolean editMode = this.editMode;
        // Leaving long-image mode is restoring the view mode, as the fragment's own capture does.
        ceNoteFragment.applyViewMode(editMode);
    }

    public ErrorHandlerConsumer(CeNoteFragment ceNoteFragment, boolean editMode) {
        this.fragment = ceNoteFragment;
        this.editMode = editMode;
    }
}
