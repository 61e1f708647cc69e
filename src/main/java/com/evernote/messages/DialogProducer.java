package com.evernote.messages;

import android.content.Context;

import com.evernote.client.AbstractAccount;

/**
 * A message that shows as a dialog. The message manager updates its state, and asks it whether it
 * wants to show for the place the app is showing messages from.
 */
public interface DialogProducer {

    /**
     * Where the app is when it offers dialogs a chance to show.
     */
    enum ShowOrigin {
        BEFORE_FLE,
        AFTER_FLE,
        NOTE_DONE,
        MAIN_ACTIVITY,
        OTHER,
        ACTIVITY_RESULT
    }

    void updateStatus(MessageManager messageManager, AbstractAccount account, MessageType.CardRef card, Context context);

    boolean wantToShow(Context context, AbstractAccount account, ShowOrigin origin);
}
