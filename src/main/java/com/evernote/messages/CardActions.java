package com.evernote.messages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.AppAccountInfo;

/**
 * A card with its own view, and the button sets of cards.
 */
public interface CardActions {

    View createView(Context context, AppAccountInfo accountInfo, ViewGroup container);

    /**
     * The buttons of a card, by position.
     */
    interface CardAction {
        int size();

        String getActionLabel(int position);

        /**
         * @return true if the card is done with
         */
        boolean performAction(int position);
    }

    interface Callback {
        int size();

        String getLabel(int position);

        boolean onAction(int position);
    }
}
