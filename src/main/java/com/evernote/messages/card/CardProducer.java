package com.evernote.messages.card;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.Pref;
import com.evernote.client.AbstractAccount;
import com.evernote.client.tracker.TrackerProvider;
import com.evernote.messages.MessageManager;

/**
 * Makes the cards of one account: the message manager picks the card a holder is to show.
 */
public class CardProducer {
    private final AbstractAccount account;
    private final MessageManager messageManager;
    private final Pref.ConfigSettings configSettings;
    private final TrackerProvider trackerProvider;

    public CardProducer(AbstractAccount account, MessageManager messageManager, Pref.ConfigSettings configSettings, TrackerProvider trackerProvider) {
        this.account = account;
        this.messageManager = messageManager;
        this.configSettings = configSettings;
        this.trackerProvider = trackerProvider;
    }

    /** The next card the holder is to show, or null when none is. */
    @Nullable
    public ViewGroup getNextCard(Activity activity, Object holder) {
        return messageManager.getNextCard(activity, account, holder);
    }
}
