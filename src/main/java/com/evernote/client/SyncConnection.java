/*
 * A ManagedConnection over a note store client that also carries a user store client; the
 * constructor is package-private, so only code in this package creates one.
 */
package com.evernote.client;

import service.RemoteNoteStore;
import userstore.UserStoreClient;

public class SyncConnection extends ManagedConnection<RemoteNoteStore> {
    private final UserStoreClient userStoreClient;

    SyncConnection(RemoteNoteStore syncClient, UserStoreClient userStoreClient) {
        super(syncClient);
        this.userStoreClient = userStoreClient;
    }

    /** The user store client of the same session. */
    public UserStoreClient getUserStoreClient() {
        return userStoreClient;
    }
}
