package com.evernote.ui.helper;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Pref;

/**
 * The host of the service: the one of the profile selected by sign-in, else the custom service's
 * (Pref.ABTestSettings.CUSTOM_SERVICE_URL) when one is set, else the app's default host (the same
 * fallback as the app's other service clients).
 */
public final class ServiceHostProvider {

    private static final ServiceHostProvider INSTANCE = new ServiceHostProvider();

    private static final String DEFAULT_HOST = "app.notes.example";

    private ServiceHostProvider() {
    }

    public static ServiceHostProvider getInstance() {
        return INSTANCE;
    }

    /** The custom service's base URL without a trailing slash, or null when none is set. */
    @Nullable
    public static String getCustomServiceUrl() {
        String url = Pref.ABTestSettings.CUSTOM_SERVICE_URL.value();
        return TextUtils.isEmpty(url) || !url.contains("://") ? null : url.replaceAll("/+$", "");
    }

    /** A bare host name (with its port, for a custom service that has one), without scheme or path. */
    public String getHost() {
        String host = Login.getInstance().getSelectedBootstrapServiceHost();
        if (host != null) {
            return host;
        }
        String custom = getCustomServiceUrl();
        return custom != null ? custom.substring(custom.indexOf("://") + 3) : DEFAULT_HOST;
    }
}
