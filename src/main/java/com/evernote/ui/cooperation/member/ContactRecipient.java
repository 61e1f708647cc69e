/*
 * Adapts a member item held by a RecipientProvider into a Recipient: the display name comes from
 * the item's user, the privilege from its stored privilege value, and the identity id is always 0.
 */
package com.evernote.ui.cooperation.member;

import model.Recipient;
import tiers.NoteAccessLevel;

class ContactRecipient extends Recipient {
    final RecipientProvider provider;

    ContactRecipient(RecipientProvider provider) {
        this.provider = provider;
    }

    @Override
    public String getDisplayName() {
        return provider.item.user.getName();
    }

    @Override
    public long getRecipientIdentityId() {
        return 0;
    }

    @Override
    public NoteAccessLevel getPrivilege() {
        return NoteAccessLevel.findByValue(provider.item.privilege);
    }
}
