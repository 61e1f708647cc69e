package com.evernote.messages;

import com.evernote.note.composer.DriveLinker;

/**
 * Hands the Drive sign-in of the rich-link card's connect action to RichLinkMessages.
 */
class AuthTokenCallback implements DriveLinker.DriveLinkCallback {

    final CardActionList actions;

    AuthTokenCallback(CardActionList actions) {
        this.actions = actions;
    }

    @Override
    public void onResult(DriveLinker.DriveLinkResult result) {
        actions.richLinkMessages.handleGoogleDriveResult(result, actions.activity, actions.card);
    }

    /** The card's Drive linking is not counted. */
    @Override
    public String getCategory() {
        return null;
    }
}
