package com.evernote.messaging;

import java.util.List;

/**
 * What the info page of one thread shows: its participants (business and external), and the
 * notebooks and notes attached to it.
 */
public class MessageThreadInfo {
    public final long threadId;
    public final boolean outbound;
    public final List<Participant> businessParticipants;
    public final List<Participant> externalParticipants;
    public final List<ParticipantSectionAdapter.SectionItem> notebooks;
    public final List<ParticipantSectionAdapter.SectionItem> notes;

    public MessageThreadInfo(long threadId, boolean outbound, List<Participant> businessParticipants,
            List<Participant> externalParticipants, List<ParticipantSectionAdapter.SectionItem> notebooks,
            List<ParticipantSectionAdapter.SectionItem> notes) {
        this.threadId = threadId;
        this.outbound = outbound;
        this.businessParticipants = businessParticipants;
        this.externalParticipants = externalParticipants;
        this.notebooks = notebooks;
        this.notes = notes;
    }
}
