package com.evernote.sharing.profile;

import com.evernote.messaging.MessageRecipients;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.ui.helper.RecipientHelper;

/**
 * Turns a sharing list item into message recipients for the sharing presenter.
 */
class ProfileSharingPresenterCallback implements NewSharingPresenter.PublishItem {

    final ProfileSharingListFragment.SharingItem listener;

    ProfileSharingPresenterCallback(ProfileSharingListFragment profileSharingListFragment, ProfileSharingListFragment.SharingItem listener) {
        this.listener = listener;
    }

    @Override
    public int getType() {
        // Always 0; the recipients' own type comes from the listener.
        return 0;
    }

    @Override
    public Object buildRecipients() {
        // The recipient reads name and privilege through this callback's listener.
        MessageRecipients createRecipients = RecipientHelper.Converter.convert(new ProfileRecipient(this));
        createRecipients.type = this.listener.getType();
        return createRecipients;
    }
}
