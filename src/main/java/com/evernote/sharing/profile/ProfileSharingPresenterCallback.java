/*
 * Publishes one sharing list item to the new sharing presenter. getResult wraps the item in a
 * ProfileRecipient, turns it into a Participant, then copies the item's type onto that
 * participant.
 */
package com.evernote.sharing.profile;

import com.evernote.messaging.Participant;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.ui.helper.RecipientHelper;

class ProfileSharingPresenterCallback implements NewSharingPresenter.PublishItem {

    final ProfileSharingListFragment.SharingItem listener;

    ProfileSharingPresenterCallback(ProfileSharingListFragment profileSharingListFragment, ProfileSharingListFragment.SharingItem listener) {
        this.listener = listener;
    }

    @Override
    public int getViewType() {
        // Every item reports view type 0.
        return 0;
    }

    @Override
    public Object getResult() {
        Participant createRecipients = RecipientHelper.ParticipantFactory.fromRecipient(new ProfileRecipient(this));
        createRecipients.type = this.listener.getType();
        return createRecipients;
    }
}
