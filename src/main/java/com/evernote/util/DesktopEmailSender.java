package com.evernote.util;

import logging.TaggedLogger;

/**
 * Sends the account's user the e-mails about the desktop apps (UpsellEmailThread logs here).
 */
public final class DesktopEmailSender {
    public static final TaggedLogger LOG = TaggedLogger.forClass(DesktopEmailSender.class);

    private DesktopEmailSender() {
    }
}
