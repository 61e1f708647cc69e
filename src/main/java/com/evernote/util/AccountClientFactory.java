package com.evernote.util;

import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;

import userstore.UserStoreClient;

/**
 * Service clients of an account, made from the account's session.
 */
public final class AccountClientFactory {

    private AccountClientFactory() {
    }

    /** A user store client under the account's session (its user store URL). */
    public static UserStoreClient createUserStoreClient(AbstractAccount account) {
        return EvernoteService.getSession(account).getUserStoreClient();
    }
}
