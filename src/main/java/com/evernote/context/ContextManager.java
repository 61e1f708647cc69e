package com.evernote.context;

/**
 * The process-wide owner of the related-content (context) feature; there is one instance per
 * process, reached through {@link #getInstance()}.
 */
public class ContextManager {

    private static final ContextManager INSTANCE = new ContextManager();

    private ContextManager() {
    }

    public static ContextManager getInstance() {
        return INSTANCE;
    }
}
