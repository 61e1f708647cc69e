package com.evernote.client;

import service.RemoteNoteStore;

/**
 * Callers close it in a finally block after use.
 */
public class SyncConnection extends ManagedConnection<RemoteNoteStore> {
    SyncConnection(RemoteNoteStore syncClient) {
        super(syncClient);
    }
}
