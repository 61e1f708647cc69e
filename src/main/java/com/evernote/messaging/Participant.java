package com.evernote.messaging;

import tiers.Contact;

/**
 * One person of a message thread: the contact it is reached by, and its user id when it is a user of
 * the service (0 otherwise).
 */
public class Participant {
    public long userId;
    public String contactId;
    public Contact contact;
    /** The kind of recipient the person was picked as, in the list it was picked from. */
    public int type;

    public Participant() {
    }

    public Participant(Contact contact, long userId) {
        this.contact = contact;
        this.contactId = contact != null ? contact.getId() : null;
        this.userId = userId;
    }
}
