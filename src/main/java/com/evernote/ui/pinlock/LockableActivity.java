package com.evernote.ui.pinlock;

import com.evernote.ui.ENActivity;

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
}
