package com.evernote.messages;

import android.app.Activity;
import android.content.Context;

import com.evernote.client.AbstractAccount;

/**
 * Produces cards of some kinds: decides whether one is wanted and gives its texts and buttons.
 */
public interface CardMessageHandler {

    /**
     * Brings the stored state of the card up to date with the account.
     */
    void updateStatus(MessageManager messageManager, AbstractAccount account, MessageType.CardRef cardRef, Context context);

    boolean wantToShow(Context context, AbstractAccount account, MessageType.CardKind kind);

    String getTitle(Context context, AbstractAccount account, MessageType.CardKind kind);

    String getBody(Context context, AbstractAccount account, MessageType.CardKind kind);

    String getHighlightableBodyText(Context context, AbstractAccount account, MessageType.CardKind kind);

    int getIcon(Context context, AbstractAccount account, MessageType.CardKind kind);

    CardActions.CardAction getCardActions(Activity activity, AbstractAccount account, MessageType.CardKind kind);

    void dismissed(Context context, AbstractAccount account, MessageType.CardKind kind, boolean byUser);

    void shown(Context context, AbstractAccount account, MessageType.CardKind kind);

    /**
     * @return a card with its own view, or null for the standard card
     */
    default CardActions getCustomCard(Activity activity, AbstractAccount account, MessageType.CardKind kind) throws Exception {
        return null;
    }
}
