package com.evernote.context;

import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;

import java.util.List;

import logging.TaggedLogger;
import userstore.RelatedContentSourcePreference;

/** Reads the account's related-content (context) source settings from the service. */
public final class ContextSourcesPrefsReader {

    private static final TaggedLogger LOGGER = TaggedLogger.forClass(ContextSourcesPrefsReader.class);

    private static final ContextSourcesPrefsReader INSTANCE = new ContextSourcesPrefsReader();

    private ContextSourcesPrefsReader() {
    }

    public static ContextSourcesPrefsReader getInstance() {
        return INSTANCE;
    }

    /** The account's source preferences; null when the service can't be asked. Blocks: call it off the UI thread. */
    public List<RelatedContentSourcePreference> getSourcePreferences(AbstractAccount account) {
        try {
            String authToken = EvernoteService.getSession(account).getAuthenticationToken();
            return EvernoteService.getSession(account).getUserStoreClient().getRelatedContentSourcePreferences(authToken);
        } catch (Exception e) {
            LOGGER.errorWithThrowable("getSourcePreferences - failed", e);
            return null;
        }
    }
}
