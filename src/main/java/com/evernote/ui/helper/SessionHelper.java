package com.evernote.ui.helper;

import androidx.annotation.Nullable;

import com.evernote.client.BootstrapHelper;

/**
 * What the sign-in screens know about this session: the bootstrap answer, the service the user
 * signs in to, and whether the user logged out in this process.
 */
public class SessionHelper {

    /** A service the client can sign in to, named as the bootstrap answer names it. */
    public static class ServiceInfo {
        private final String name;

        public ServiceInfo(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private static final SessionHelper INSTANCE = new SessionHelper();

    @Nullable
    private volatile BootstrapHelper.AccountProfile accountProfile;
    @Nullable
    private volatile ServiceInfo service;
    private volatile boolean loggedOut;

    public static SessionHelper getInstance() {
        return INSTANCE;
    }

    @Nullable
    public BootstrapHelper.AccountProfile getAccountProfile() {
        return accountProfile;
    }

    /** Keeps the bootstrap answer; the first profile it offers becomes the service. */
    public void setAccountProfile(@Nullable BootstrapHelper.AccountProfile profile) {
        accountProfile = profile;
        if (profile != null && profile.getBootstrapInfo() != null && profile.getBootstrapInfo().getProfiles() != null
                && !profile.getBootstrapInfo().getProfiles().isEmpty()) {
            service = new ServiceInfo(profile.getBootstrapInfo().getProfiles().get(0));
        }
    }

    /** The service signed in to; null until a bootstrap answer named one. */
    public ServiceInfo getService() {
        return service;
    }

    public void setService(@Nullable ServiceInfo service) {
        this.service = service;
    }

    public boolean hasLoggedOut() {
        return loggedOut;
    }

    public void setLoggedOut(boolean loggedOut) {
        this.loggedOut = loggedOut;
    }
}
