/*
 * Holds one account for fetching avatar images; callers use create, while the protected
 * constructor and field allow subclasses.
 */
package com.evernote.ui.avatar;

import com.evernote.client.AbstractAccount;

/**
 * Fetches the avatar images of one account.
 */
public class AvatarImageFetcher {

    protected final AbstractAccount account;

    protected AvatarImageFetcher(AbstractAccount account) {
        this.account = account;
    }

    public static AvatarImageFetcher create(AbstractAccount account) {
        return new AvatarImageFetcher(account);
    }
}
