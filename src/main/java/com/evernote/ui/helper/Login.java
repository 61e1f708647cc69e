package com.evernote.ui.helper;

import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.util.ServiceLocator;

/**
 * The sign-in state the screens read: the profile of the service the current account uses, with
 * its settings (service host and marketing URL). Null while no account is signed in.
 */
public class Login {

    private static final Login INSTANCE = new Login();

    /** The settings of one service profile. */
    public static class Settings {
        public final String serviceHost;
        public final String marketingUrl;

        Settings(String serviceHost, String marketingUrl) {
            this.serviceHost = serviceHost;
            this.marketingUrl = marketingUrl;
        }

        public String getServiceHost() {
            return serviceHost;
        }

        public String getMarketingUrl() {
            return marketingUrl;
        }
    }

    /** A service profile: its settings. */
    public static class Profile {
        public final Settings settings;

        Profile(Settings settings) {
            this.settings = settings;
        }

        public Settings getSettings() {
            return settings;
        }
    }

    public static Login getInstance() {
        return INSTANCE;
    }

    /** The profile of the signed-in account's service, or null when none is signed in. */
    @Nullable
    public Profile getSelectedBootstrapProfile() {
        if (!ServiceLocator.accountManager().isLoggedIn()) {
            return null;
        }
        AbstractAccount account = ServiceLocator.accountManager().getAccount();
        AppAccountInfo info = account == null ? null : account.info();
        if (info == null || info.getServiceHost() == null) {
            return null;
        }
        return new Profile(new Settings(info.getServiceHost(), info.getServiceUrl()));
    }

    /** The service host of the selected profile, or null when none is selected. */
    public String getSelectedBootstrapServiceHost() {
        Profile profile = getSelectedBootstrapProfile();
        return profile == null ? null : profile.settings.serviceHost;
    }
}
