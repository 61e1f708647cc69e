package com.evernote.messaging;

import tiers.Contact;

/**
 * One row of message_thread_participants joined with its identity: the identity id, the contact,
 * the user id and whether the person is in the account's business.
 */
public class ParticipantEntry {
    public int id;
    public Contact contact;
    public long userId;
    public boolean sameBusiness;

    public Participant toParticipant() {
        return new Participant(contact, userId);
    }
}
