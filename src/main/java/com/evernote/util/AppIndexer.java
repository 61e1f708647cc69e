package com.evernote.util;

import logging.TaggedLogger;

/**
 * Keeps the notes in the device's app index; its updater's index calls report through
 * AppIndexSuccessListener and AppIndexFailureListener.
 */
public final class AppIndexer {
    static final TaggedLogger logger = TaggedLogger.forClass(AppIndexer.class);

    private AppIndexer() {
    }

    /** Successful index updates are logged only in debug-logging builds; failures always. */
    static boolean isLoggingEnabled() {
        return ServiceLocator.features().isDebugLoggingEnabled();
    }

    /** Updates the index entries of one account's notes. */
    static class Updater {
    }
}
