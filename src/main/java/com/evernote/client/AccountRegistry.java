/*
 * Keeps account details (email, auth token, username, server URL and an int state) next to a list
 * of Callback listeners, with plain getters and setters that do no checking. getInstance and
 * getSharedInstance each create and cache their own AccountRegistry, so data set through one is
 * not seen through the other. notifyCallbacks runs every registered callback in the order it was
 * added.
 */
package com.evernote.client;

import logging.TaggedLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccountRegistry {

    public interface Callback {
        void callback();
    }

    static {
        TaggedLogger.forName(AccountRegistry.class.getSimpleName());
    }

    protected List<Callback> accounts = new ArrayList<Callback>();
    protected static AccountRegistry instance = null;
    protected static volatile AccountRegistry sharedInstance = null;

    private int state = 0;
    private String email;
    private String authToken;
    private String username;
    private String serverUrl;

    public static AccountRegistry getInstance() {
        if (instance == null) {
            instance = new AccountRegistry();
        }
        return instance;
    }

    public static AccountRegistry getSharedInstance() {
        if (sharedInstance == null) {
            synchronized (AccountRegistry.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating a shared instance.
                if (sharedInstance == null) {
                    sharedInstance = new AccountRegistry();
                }
            }
        }
        return sharedInstance;
    }

    public void addAccount(Callback account) {
        if (account == null) {
            // Null is dropped here so notifyCallbacks never calls through null; duplicates are
            // kept, so a callback added twice runs twice.
            return;
        }
        accounts.add(account);
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getEmail() {
        return email;
    }

    public int getState() {
        return state;
    }

    public String getUsername() {
        return username;
    }

    public void removeAccount(Callback account) {
        accounts.remove(account);
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void notifyCallbacks() {
        // The loop walks the live ArrayList, so a callback must not add or remove registry
        // callbacks while it runs.
        Iterator<Callback> callbackIterator = accounts.iterator();
        while (callbackIterator.hasNext()) {
            callbackIterator.next().callback();
        }
    }
}
