package com.evernote.client;

import android.content.Intent;

/**
 * A session with the note store service of one account, under that account's authentication
 * token.
 */
public class NoteStoreClient {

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

    /**
     * What a login starts from: an authentication token from a finished web login, or a token
     * from single sign-on.
     */
    public static class LoginParams {
        public String authToken;
        public String yxToken;

        public LoginParams() {
        }

        /** Takes the token a login screen returned under "AUTHTOKEN". */
        public LoginParams(Intent data) {
            this.authToken = data.getStringExtra("AUTHTOKEN");
        }
    }
}
