package com.evernote.messages;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.NoteListFragment;

/**
 * The series of high-value-action cards offered to existing users (clip, scan, ...). The series is
 * active from the time it is shown until the user dismisses its card.
 */
public final class HvaCards {

    public enum Card implements MessageType.CardRef {
        HVA_EXISTING_USER
    }

    private HvaCards() {
    }

    public static boolean isCardSeriesActive() {
        MessageType.CardState state = MessageManager.getInstance().getState(Card.HVA_EXISTING_USER);
        return state == MessageType.CardState.SHOWN || state == MessageType.CardState.FORCE_SHOWN;
    }

    /**
     * Tracks an event of the series under the "hva" category.
     */
    public static void logEvent(String action, String label) {
        Tracker.trackEvent("hva", action, label, null);
    }

    /**
     * Starts the series for a user who had the app before, once: a card that was never shown is
     * marked shown and the note list refreshes its cards.
     */
    public static void showCardExistingUser(@Nullable Activity activity, @Nullable AbstractAccount account,
                                            @Nullable NoteListFragment fragment) {
        MessageManager manager = MessageManager.getInstance();
        if (manager.getState(Card.HVA_EXISTING_USER) == MessageType.CardState.NOT_SHOWN) {
            manager.setState(Card.HVA_EXISTING_USER, MessageType.CardState.SHOWN, false);
            logEvent("card", "shown");
            if (fragment != null) {
                fragment.refreshCardViews();
            }
        }
    }
}
