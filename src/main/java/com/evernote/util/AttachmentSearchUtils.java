package com.evernote.util;

import app.config.ConfigManager;

/** Whether search looks inside attachments (documents and images). */
public final class AttachmentSearchUtils {

    private AttachmentSearchUtils() {
    }

    /** The server config's attachment_search_enabled; on when the config has no entry, like its sibling flags. */
    public static boolean isAttachmentSearchEnabled() {
        return ConfigManager.getInstance().getConfig("attachment_search_enabled", Boolean.TRUE);
    }
}
