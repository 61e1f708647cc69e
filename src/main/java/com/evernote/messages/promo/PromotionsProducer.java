package com.evernote.messages.promo;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.PreferenceHelper;
import com.evernote.client.AbstractAccount;
import com.evernote.messages.DialogProducer;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageType;

/**
 * A dialog producer whose eligibility comes from the server. A fresh answer holds for the time to
 * live the server gives; until then updateStatus doesn't ask again. The time of the next update is
 * kept in the package preferences under the producer's name.
 */
public abstract class PromotionsProducer implements DialogProducer {

    /** What updateStatus(Context, AbstractAccount) answers when it got no time to live. */
    protected static final long NO_TIME_TO_LIVE = -2L;

    private final String mName;

    protected PromotionsProducer(String name) {
        mName = name;
    }

    /**
     * @return whether the background refresh may call updateStatus
     */
    public abstract boolean shouldUpdateFromBackgroundTask();

    /**
     * Asks the server and stores its answer.
     *
     * @return the answer's time to live in ms, or NO_TIME_TO_LIVE
     */
    protected abstract long updateStatus(Context context, AbstractAccount account);

    public abstract boolean wantToShowInternal(Context context, AbstractAccount account, ShowOrigin origin, boolean checkPreconditionsOnly);

    private String nextUpdateKey() {
        return "promotions_next_update_" + mName;
    }

    @Override
    public void updateStatus(MessageManager messageManager, AbstractAccount account, MessageType.CardRef card, Context context) {
        long now = System.currentTimeMillis();
        if (now < PreferenceHelper.getPackagePreferences(Evernote.getAppContext()).getLong(nextUpdateKey(), 0L)) {
            return;
        }
        long timeToLive = updateStatus(context, account);
        if (timeToLive != NO_TIME_TO_LIVE) {
            PreferenceHelper.getPackagePreferences(Evernote.getAppContext()).edit()
                    .putLong(nextUpdateKey(), now + timeToLive).apply();
        }
    }

    @Override
    public boolean wantToShow(Context context, AbstractAccount account, ShowOrigin origin) {
        return wantToShowInternal(context, account, origin, false);
    }
}
