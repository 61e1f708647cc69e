package model;

import tiers.NoteAccessLevel;

/** Someone a note or space is shared with: the name shown, the identity id, and the access they have. */
public abstract class Recipient {
    public abstract String getDisplayName();

    public abstract long getRecipientIdentityId();

    public abstract NoteAccessLevel getPrivilege();
}
