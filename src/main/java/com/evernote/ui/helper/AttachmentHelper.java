package com.evernote.ui.helper;

/**
 * Helpers for a note's attachments as the note screens draw them.
 */
public class AttachmentHelper {

    /** One attachment to draw: its uri, its size in bytes and whether it is saved with the note. */
    public static class Info {
        public final String uri;
        public final int length;
        public final boolean saved;

        public Info(String uri, int length, boolean saved) {
            this.uri = uri;
            this.length = length;
            this.saved = saved;
        }
    }
}
