package com.evernote.client;

import android.content.Context;
import android.content.Intent;

import com.evernote.thrift.TException;

import sync.SyncClient;
import userstore.UserStoreClient;
import tiers.ConflictInfo;
import tiers.FallbackPayload;
import tiers.RecipientSettings;
import tiers.SyncItem;

/**
 * A session with the note store service of one account, under that account's authentication
 * token.
 */
public abstract class NoteStoreClient {

    /**
     * The API credentials this client identifies itself with. This build carries none, so both
     * are empty.
     */
    private static final String CONSUMER_KEY = "";
    private static final String CONSUMER_SECRET = "";

    private final String authenticationToken;

    public NoteStoreClient(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public static String getConsumerKey() {
        return CONSUMER_KEY;
    }

    public static String getConsumerSecret() {
        return CONSUMER_SECRET;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    /** The URL of the note store this session talks to. */
    public abstract String getNoteStoreUrl();

    /** The session of the business this session belongs to, or null outside a business. */
    public abstract BusinessSession getBusinessSession(Context context);

    /** A user store client for this session's account. */
    public abstract UserStoreClient getUserStoreClient();

    /** A new connection to this session's note store; callers close it when done. */
    public SyncConnection getSyncConnection() {
        return new SyncConnection(new SyncClient(getNoteStoreUrl()), getUserStoreClient());
    }

    /** Copies a note into another notebook on the server, over conn; returns the new note. */
    public ConflictInfo copyNote(SyncConnection conn, String noteGuid, String toNotebookGuid) throws TException {
        return conn.getClient().copyNote(getAuthenticationToken(), noteGuid, toNotebookGuid);
    }

    /** Links a shared notebook into this session's account; returns the link the server made. */
    public FallbackPayload linkSharedNotebook(FallbackPayload linkedNotebook) throws TException {
        SyncConnection conn = getSyncConnection();
        try {
            return conn.getClient().linkSharedNotebook(getAuthenticationToken(), linkedNotebook);
        } finally {
            conn.close();
        }
    }

    /** Sets the recipient settings of a shared notebook under authenticationToken; returns the notebook. */
    public SyncItem setNotebookRecipientSettings(String authenticationToken, String notebookGuid,
                                                 RecipientSettings recipientSettings) throws TException {
        SyncConnection conn = getSyncConnection();
        try {
            return conn.getClient().setNotebookRecipientSettings(authenticationToken, notebookGuid, recipientSettings);
        } finally {
            conn.close();
        }
    }

    /** The notebook with this guid as the server has it, with its shares. */
    public SyncItem getNotebook(String notebookGuid) throws TException {
        SyncConnection conn = getSyncConnection();
        try {
            return conn.getClient().getNotebook(getAuthenticationToken(), notebookGuid);
        } finally {
            conn.close();
        }
    }

    /** The members of a shared notebook. */
    public notestore.NotebookMemberships getNotebookShares(String notebookGuid) throws TException {
        SyncConnection conn = getSyncConnection();
        try {
            return conn.getClient().getNotebookShares(getAuthenticationToken(), notebookGuid);
        } finally {
            conn.close();
        }
    }

    /** The note with this guid as the server has it; see RemoteNoteStore#getNote for the flags. */
    public ConflictInfo getNote(String noteGuid, boolean withContent, boolean withResourcesData,
                                boolean withResourcesRecognition, boolean withResourcesAlternateData) throws TException {
        SyncConnection conn = getSyncConnection();
        try {
            return conn.getClient().getNote(getAuthenticationToken(), noteGuid, withContent, withResourcesData,
                    withResourcesRecognition, withResourcesAlternateData);
        } finally {
            conn.close();
        }
    }

    /**
     * The session that serves the notes of a co-space. Co-space requests go under the account's own
     * auth token (BaseVelviTraRequest.sessionObservable), so it is this session for every space.
     */
    public NoteStoreClient getVelviTraShareNoteSessionBySpaceId(String spaceId) {
        return this;
    }

    /**
     * What a login starts from: an authentication token from a finished web login, a token
     * from single sign-on, or a name and password.
     */
    public static class LoginParams {
        public String authToken;
        public String yxToken;
        /** A sign-in with a name and password (the login page). */
        public String username;
        public String password;

        public LoginParams() {
        }

        /** Takes the token a login screen returned under "AUTHTOKEN". */
        public LoginParams(Intent data) {
            this.authToken = data.getStringExtra("AUTHTOKEN");
        }
    }
}
