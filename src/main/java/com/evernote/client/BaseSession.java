package com.evernote.client;

/**
 * A session with the service under one authentication token: the account's own, or its
 * business's.
 */
public abstract class BaseSession extends NoteStoreClient {

    protected final AbstractAccount account;

    protected BaseSession(AbstractAccount account, String authenticationToken) {
        super(authenticationToken);
        this.account = account;
    }

    public AbstractAccount getAccount() {
        return account;
    }
}
