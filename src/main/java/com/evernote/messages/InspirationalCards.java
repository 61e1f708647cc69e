package com.evernote.messages;

import android.content.Context;

import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;

/**
 * The inspirational cards of the note list: the intro (use-case) cards shown after the first
 * launch, the free trials card and the "explore" dialog. Their states live in MessageManager.
 */
public final class InspirationalCards {

    public enum Card implements MessageType.CardRef {
        INTRO_USE_CASES,
        FREE_TRIALS,
        EXPLORE_EVERNOTE_DIALOG
    }

    private InspirationalCards() {
    }

    /**
     * Lets the intro cards show on the next refresh, unless they were completed or dismissed.
     */
    public static void showIntroCards(@Nullable AbstractAccount account) {
        MessageManager manager = MessageManager.getInstance();
        MessageType.CardState state = manager.getState(Card.INTRO_USE_CASES);
        if (state == MessageType.CardState.NOT_SHOWN || state == MessageType.CardState.BLOCKED) {
            manager.setState(Card.INTRO_USE_CASES, MessageType.CardState.SHOWN, true);
        }
    }

    public static void completeExploreEvernoteDialog(@Nullable Context context) {
        MessageManager.getInstance().setState(Card.EXPLORE_EVERNOTE_DIALOG, MessageType.CardState.COMPLETE, false);
    }

    public static void hideFreeTrialsCard(@Nullable AbstractAccount account) {
        MessageManager.getInstance().dismissCard(account, Card.FREE_TRIALS, false, true);
    }

    /**
     * @return whether the intro card stack was completed or dismissed
     */
    public static boolean areUseCaseCardStacksDone() {
        switch (MessageManager.getInstance().getState(Card.INTRO_USE_CASES)) {
            case NOT_SHOWN:
            case SHOWN:
            case FORCE_SHOWN:
            case BLOCKED:
                return false;
            default:
                return true;
        }
    }
}
