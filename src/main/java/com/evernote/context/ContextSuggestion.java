package com.evernote.context;

import com.evernote.client.AbstractAccount;

import java.util.ArrayList;

import contextapi.ContextRequest;
import tiers.ConflictInfo;

/**
 * One item a context card shows: a note related to the note on screen. The card keeps it as its
 * item wrapper.
 */
public class ContextSuggestion {

    private final ConflictInfo relatedNote;
    private final boolean businessNote;

    public ContextSuggestion(ConflictInfo relatedNote, boolean businessNote) {
        this.relatedNote = relatedNote;
        this.businessNote = businessNote;
    }

    /**
     * The suggestions of a finished request, in the request's order. The request searches the
     * account's own notes, so none of them is a business note.
     */
    public static ArrayList<ContextSuggestion> fromResult(AbstractAccount account, ContextRequest request) {
        ArrayList<ContextSuggestion> suggestions = new ArrayList<>();
        for (ConflictInfo note : request.getRelatedNotes()) {
            suggestions.add(new ContextSuggestion(note, false));
        }
        return suggestions;
    }

    public ConflictInfo getRelatedNote() {
        return relatedNote;
    }

    public boolean isBusinessNote() {
        return businessNote;
    }
}
