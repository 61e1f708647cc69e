package com.evernote.ui;

import logging.TaggedLogger;

/**
 * A plain tag selection screen; cancelling its dialog 1 finishes it
 * (SimpleTagSelectionCancelListener).
 */
public class SimpleTagSelectionActivity extends EvernoteFragmentActivity {

    public static final TaggedLogger LOGGER = TaggedLogger.forClass(SimpleTagSelectionActivity.class);
}
