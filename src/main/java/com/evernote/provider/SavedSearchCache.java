package com.evernote.provider;

import com.evernote.client.AbstractAccount;

/**
 * The saved searches of one account.
 */
public class SavedSearchCache {

    protected final AbstractAccount account;

    protected SavedSearchCache(AbstractAccount account) {
        this.account = account;
    }

    public static SavedSearchCache create(AbstractAccount account) {
        return new SavedSearchCache(account);
    }
}
