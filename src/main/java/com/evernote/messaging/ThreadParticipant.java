package com.evernote.messaging;

/**
 * One participant of a message thread, as stored in message_thread_participants.
 */
public class ThreadParticipant {
    public final long threadId;
    public final long participantId;

    public ThreadParticipant(long threadId, long participantId) {
        this.threadId = threadId;
        this.participantId = participantId;
    }
}
