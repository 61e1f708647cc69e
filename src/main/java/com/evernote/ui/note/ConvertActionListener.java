package com.evernote.ui.note;

import callback.ResultCallback;
import logging.TaggedLogger;

/**
 * Adapts a dispatcher event to the convert callback. The event content is ignored, and every event
 * triggers onComplete.
 */
// The dispatcher's listener is read as the tree's result callback, whose event it ignores.
public final class ConvertActionListener implements ResultCallback<Object> {
    public final CeNoteFragment.Callback listener;

    @Override
    public final void accept(Object actionEvent) {
        CeNoteFragment.Callback convertListener = this.listener;
        TaggedLogger taggedLogger = CeNoteFragment.LOG;
        convertListener.onComplete();
    }

    public ConvertActionListener(CeNoteFragment.Callback convertListener) {
        this.listener = convertListener;
    }
}
