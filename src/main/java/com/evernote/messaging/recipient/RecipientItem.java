package com.evernote.messaging.recipient;

import com.evernote.ui.avatar.AvatarInfo;

import tiers.ContactType;

/**
 * One recipient of a message or share: a user id and/or a contact id (email, phone or user id)
 * with its contact type.
 */
public class RecipientItem {
    public int mUserId;
    public String mContactId;
    public ContactType mContactType;

    public RecipientItem() {
    }

    /** A user of the service, picked from an avatar. */
    public RecipientItem(AvatarInfo user) {
        mUserId = user.userId;
        mContactId = String.valueOf(user.userId);
        mContactType = ContactType.EVERNOTE;
    }
}
