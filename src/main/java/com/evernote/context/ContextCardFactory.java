package com.evernote.context;

import android.content.Context;
import android.view.LayoutInflater;

import com.obnevio.eldaren.R;

import java.util.ArrayList;

/** Makes the context cards of a list of suggestions, one card a suggestion, in order. */
public final class ContextCardFactory {

    private ContextCardFactory() {
    }

    /**
     * Inflates a card for each suggestion (laid out for the container, not attached to it) and
     * binds its note. The related notes are the account's own notes, so the card reads them from
     * the personal notes (false for the linked-notes flag).
     */
    public static ArrayList<ContextCard> createCards(Context context, NoteContextContainer container,
                                                     ArrayList<ContextSuggestion> suggestions) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ArrayList<ContextCard> cards = new ArrayList<>();
        for (ContextSuggestion suggestion : suggestions) {
            ContextCard card = (ContextCard) inflater.inflate(R.layout.context_card, container, false);
            card.bindNote(context, suggestion.getRelatedNote(), false, suggestion.isBusinessNote());
            card.setContextItemWrapper(suggestion);
            cards.add(card);
        }
        return cards;
    }
}
