/*
 * Stateless click listener, shared through INSTANCE, that records an analytics event each time a
 * flashcard view is tapped.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.client.tracker.Tracker;

import logging.TaggedLogger;

public final class FlashcardViewClickListener implements View.OnClickListener {
    public static final FlashcardViewClickListener INSTANCE = new FlashcardViewClickListener();

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TaggedLogger taggedLogger = NewNoteFragment.LOG;
        Tracker.trackEvent("EverSCAN", "flashcards", "view_flashcard", "notes");
    }

    /**
     * Private, so the single INSTANCE is the only way to get this listener.
     */
    private FlashcardViewClickListener() {
    }
}
