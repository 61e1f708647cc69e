package com.evernote.messaging;

import messagestore.ContextType;

/**
 * A note or notebook attached to a message thread, as stored in message_attachments.
 */
public class ThreadAttachment {
    public String guid;
    public ContextType type;
    public String title;
    public String snippet;
    public String shardId;
    public int userId;

    public String getLabel() {
        return title;
    }

    public String getDetail() {
        return snippet;
    }
}
