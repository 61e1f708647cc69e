package com.evernote.client;

import standin.Accounts;
import standin.ServiceServer;

/**
 * Accounts of users signed in to the local service stand-in (several, for tests that switch users), as the app's
 * sign-in leaves them: each account's info holds the token that the stand-in's sign-in handed out, and its service
 * URL is the stand-in's.
 */
public final class StandInAccounts {

    private StandInAccounts() {
    }

    private static final class StandInAccountInfo extends UserAccountInfo {
        private String serviceUrl;

        StandInAccountInfo(int userId) {
            super(userId);
        }

        @Override
        public String getServiceUrl() {
            return serviceUrl;
        }
    }

    /** Signs the user in to the stand-in (registering a new name) and returns the app's account for them. */
    public static AbstractAccount signIn(ServiceServer server, String email, String password) {
        Accounts.User user = server.accounts.signIn(email, password);
        StandInAccountInfo info = new StandInAccountInfo(user.id);
        info.serviceUrl = server.url();
        info.setUsername(email);
        info.setEmail(email);
        info.setUserId(user.id);
        info.setAuthToken(user.token, false);
        info.setUserStoreUrl(server.url() + "/edam/user", false); // as the sign-in keeps it
        AbstractAccount account = new InfoAccount(info);
        info.setAccount(account);
        return account;
    }
}
