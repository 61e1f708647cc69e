package com.evernote.cardscan;

import com.evernote.client.AbstractAccount;

/**
 * LinkedIn sign-in of an account, which business card scans use to look up the card's person. The
 * state is the account's "linked_in_signed_in" setting, the one the camera screens read.
 */
public class LinkedInService {

    static final String SIGNED_IN_KEY = "linked_in_signed_in";

    private final AbstractAccount account;

    public LinkedInService(AbstractAccount account) {
        this.account = account;
    }

    public boolean isSignedIn() {
        return account.getInfo().getBooleanSetting(SIGNED_IN_KEY);
    }

    public void signOut() {
        account.getInfo().removePreferences(SIGNED_IN_KEY);
    }
}
