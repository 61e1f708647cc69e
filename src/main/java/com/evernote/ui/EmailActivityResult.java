package com.evernote.ui;

/**
 * How emailing a note ended: failed, or sent. (Reading chosen for the two flags: the caller passes
 * (true, false) on an error and (false, true) on success.)
 */
public class EmailActivityResult {

    public final boolean failed;
    public final boolean sent;

    public EmailActivityResult(boolean failed, boolean sent) {
        this.failed = failed;
        this.sent = sent;
    }
}
