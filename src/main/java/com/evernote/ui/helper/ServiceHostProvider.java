package com.evernote.ui.helper;

/**
 * The host of the service: the one of the profile selected by sign-in, else the app's default host
 * (the same fallback as the app's other service clients).
 */
public final class ServiceHostProvider {

    private static final ServiceHostProvider INSTANCE = new ServiceHostProvider();

    private static final String DEFAULT_HOST = "app.notes.example";

    private ServiceHostProvider() {
    }

    public static ServiceHostProvider getInstance() {
        return INSTANCE;
    }

    /** A bare host name, without scheme or path. */
    public String getHost() {
        String host = Login.getInstance().getSelectedBootstrapServiceHost();
        return host != null ? host : DEFAULT_HOST;
    }
}
