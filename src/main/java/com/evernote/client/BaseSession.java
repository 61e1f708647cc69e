package com.evernote.client;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.transport.THttpClient;

import userstore.UserStoreClient;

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

    /** A user store client for the account, over binary thrift to its user store URL. */
    @Override
    public UserStoreClient getUserStoreClient() {
        TBinaryProtocol protocol = new TBinaryProtocol(new THttpClient(account.getAccountInfo().getUserStoreUrl()));
        return new UserStoreClient(protocol, protocol);
    }

    /** Removes the linked notebook with this guid from the account on the server (over this session's note store). */
    public int unlinkLinkedNotebook(String linkedNotebookGuid) throws TException {
        SyncConnection conn = getSyncConnection();
        try {
            return conn.getClient().expungeLinkedNotebook(getAuthenticationToken(), linkedNotebookGuid);
        } finally {
            conn.close();
        }
    }
}
