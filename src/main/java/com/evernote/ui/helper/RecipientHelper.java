package com.evernote.ui.helper;

import com.evernote.messaging.Participant;

import model.Recipient;
import tiers.Contact;

/** Turns share recipients into the people of a message thread. */
public class RecipientHelper {

    public static class ParticipantFactory {

        /** A participant reached by a contact with the recipient's name and identity id; its user id is left 0. */
        public static Participant fromRecipient(Recipient recipient) {
            Contact contact = new Contact();
            contact.setName(recipient.getDisplayName());
            contact.setId(String.valueOf(recipient.getRecipientIdentityId()));
            return new Participant(contact, 0);
        }
    }
}
