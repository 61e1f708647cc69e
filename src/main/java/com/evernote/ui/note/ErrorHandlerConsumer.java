package com.evernote.ui.note;

import io.reactivex.functions.Consumer;

/**
 * Error path of a long-image job. The throwable is ignored. Whatever the error, it leaves
 * long-image mode and restores the edit mode given at construction.
 */
public final class ErrorHandlerConsumer implements Consumer {
    public final boolean editMode;
    public final CeNoteFragmentPresenter presenter;

    @Override
    public final void accept(Object obj) {
        CeNoteFragmentPresenter ceNoteFragmentPresenter = this.presenter;
        boolean editMode = this.editMode;
        ceNoteFragmentPresenter.this$0.finishLongImage(editMode);
    }

    public ErrorHandlerConsumer(CeNoteFragmentPresenter ceNoteFragmentPresenter, boolean editMode) {
        this.presenter = ceNoteFragmentPresenter;
        this.editMode = editMode;
    }
}
