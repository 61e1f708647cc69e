package com.evernote.ui.pinlock;

import android.content.Intent;

import com.evernote.ui.ENActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.ServiceLocator;

import logging.TaggedLogger;

/**
 * Base of the activities that the PIN lock may cover. A subclass tells with
 * {@link #isPinLockable()} whether it is one of them.
 */
public class LockableActivity extends ENActivity {

    public static final TaggedLogger LOGGER = TaggedLogger.forClass(LockableActivity.class);

    /**
     * @return true when this screen is covered by the PIN lock
     */
    protected boolean isPinLockable() {
        return false;
    }

    /**
     * @return true when no account is signed in; the landing (sign-in) screen is then opened and the
     * caller should finish
     */
    public boolean checkIfLoginNeeded() {
        if (ServiceLocator.accountManager().isLoggedIn()) {
            return false;
        }
        startActivity(new Intent(this, LandingActivityV7.class));
        return true;
    }
}
