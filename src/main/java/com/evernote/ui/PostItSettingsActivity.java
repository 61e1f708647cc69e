package com.evernote.ui;

import logging.TaggedLogger;

/**
 * The post-it settings screen of the signed-in account. Its getting-started button opens the
 * post-it guide (PostItGettingStartedListener); cancelling its dialog 3 finishes it
 * (PostItCancelListener).
 */
public class PostItSettingsActivity extends EvernoteFragmentActivity {

    public static final TaggedLogger LOGGER = TaggedLogger.forClass(PostItSettingsActivity.class);
}
