package com.evernote.client;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * The session of one account with the service, under the account's own auth token. A business
 * account also has a business session.
 */
public class EvernoteSession extends BaseSession {

    EvernoteSession(AbstractAccount account) {
        super(account, account.getAccountInfo().getAuthToken());
    }

    public String getNoteStoreUrl() {
        return account.getAccountInfo().getNoteStoreUrl();
    }

    /** The business session, or null for an account outside a business. */
    @Nullable
    public BusinessSession getBusinessSession() {
        return account.getAccountInfo().isBusinessAccount() ? new BusinessSession(account) : null;
    }

    @Nullable
    public BusinessSession getBusinessSession(Context context) {
        return getBusinessSession();
    }
}
