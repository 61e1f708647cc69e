/*
 * Mutable per-thread state held in public fields that callers set directly; new instances start
 * not dirty and active.
 */
package com.evernote.messaging;

import notestore.SharedNotebook;

public class MessageThreadState
{
    public long updatedAt;
    public String title;
    public String subject;
    /** Who sent the message of subject. */
    public String senderName;
    public String notebookGuid;
    public long notebookLastSync;
    public long localLastRead;
    public long lastReadMessageId;
    public long maxMessageId;
    public boolean dirty = false;
    public boolean deleted;
    public int count;
    public boolean hasChanges;
    public boolean active = true;

    public int status = 0;
    public int ordinal = 0;

    public SharedNotebook sharedNotebook;

    /**
     * True once a shared notebook is set; null means the thread has none.
     */
    public boolean hasSharedNotebook() {
        return sharedNotebook != null;
    }
}
