package com.evernote.client;

import android.content.Context;

/**
 * The session of an account's business, under the business auth token and note store.
 */
public class BusinessSession extends BaseSession {

    BusinessSession(AbstractAccount account) {
        super(account, account.getAccountInfo().getBusinessAuthToken());
    }

    public String getNoteStoreUrl() {
        return account.getAccountInfo().getBusinessNoteStoreUrl();
    }

    /** A business session is its own business session. */
    @Override
    public BusinessSession getBusinessSession(Context context) {
        return this;
    }
}
