package com.evernote.ui.note;

import actions.ActionDispatcher;
import actions.ActionEvent;
import logging.TaggedLogger;

/**
 * Adapts a dispatcher event to the convert callback. The event content is ignored, and every event
 * triggers onConvert.
 */
public final class ConvertActionListener implements ActionDispatcher.ActionListener {
    public final CeNoteFragment.ConvertListener listener;

    @Override
    public final void onAction(ActionEvent actionEvent) {
        CeNoteFragment.ConvertListener convertListener = this.listener;
        TaggedLogger taggedLogger = CeNoteFragment.LOG;
        convertListener.onConvert();
    }

    public ConvertActionListener(CeNoteFragment.ConvertListener convertListener) {
        this.listener = convertListener;
    }
}
