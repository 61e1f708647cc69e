package com.evernote.messaging;

/**
 * One participant of a message thread, as stored in message_thread_participants, with the name (or contact) and user
 * id of its identity.
 */
public class ThreadParticipant {
    public final long threadId;
    public final long participantId;
    public final String name;
    public final long userId;

    public ThreadParticipant(long threadId, long participantId, String name, long userId) {
        this.threadId = threadId;
        this.participantId = participantId;
        this.name = name;
        this.userId = userId;
    }
}
