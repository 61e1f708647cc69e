/*
 * Adapts a sharing item's member into a Recipient. Display name and privilege are read through the
 * callback's listener on each call, not stored here.
 */
package com.evernote.sharing.profile;

import tiers.NoteAccessLevel;
import model.Recipient;

class ProfileRecipient extends Recipient {
    final ProfileSharingPresenterCallback callback;

    ProfileRecipient(ProfileSharingPresenterCallback profileSharingPresenterCallback) {
        this.callback = profileSharingPresenterCallback;
    }

    @Override
    public String getDisplayName() {
        return this.callback.listener.member.getDisplayName();
    }

    @Override
    public long getRecipientIdentityId() {
        // The identity id is always 0 for these recipients.
        return 0;
    }

    @Override
    public NoteAccessLevel getPrivilege() {
        return NoteAccessLevel.findByValue(this.callback.listener.member.getPrivilege());
    }
}
