package com.evernote.util;

import android.content.Context;

import androidx.annotation.Nullable;

import com.evernote.PreferenceHelper;
import com.evernote.client.AbstractAccount;

import java.util.Locale;

/**
 * Region and launch configuration checks.
 */
public final class ConfigUtil {

    private static final String DATA_LAUNCH_BLOCKED = "data_launch_blocked";
    private static final String LOCALE = "locale";

    private ConfigUtil() {
    }

    /**
     * @return true for a locale of mainland China
     */
    public static boolean isChinaLocale(@Nullable Locale locale) {
        return locale != null && "CN".equalsIgnoreCase(locale.getCountry());
    }

    /**
     * @return true for any Chinese-language locale
     */
    public static boolean isChineseLocale(@Nullable Locale locale) {
        return locale != null && "zh".equalsIgnoreCase(locale.getLanguage());
    }

    /**
     * @return true when the device runs with a mainland China locale
     */
    public static boolean isChinaVersion(Context context) {
        return isChinaLocale(context.getResources().getConfiguration().locale);
    }

    /**
     * @return true for an account used with the mainland China locale
     */
    public static boolean isChinaAccount(@Nullable AbstractAccount account) {
        return account != null && isChinaVersion(com.evernote.Evernote.getAppContext());
    }

    /**
     * Google sign-in is offered outside mainland China only.
     */
    public static boolean isGoogleSignInEnabled() {
        return !isChinaVersion(com.evernote.Evernote.getAppContext());
    }

    /**
     * @return true while the user declined the data use the app needs to launch
     */
    public static boolean isDataLaunchBlocked(Context context) {
        return PreferenceHelper.getPackagePreferences(context).getBoolean(DATA_LAUNCH_BLOCKED, false);
    }

    public static void setDataLaunchBlocked(Context context, boolean blocked) {
        PreferenceHelper.getPackagePreferences(context).edit().putBoolean(DATA_LAUNCH_BLOCKED, blocked).apply();
    }

    /**
     * Records the locale the app runs with while no bootstrap profile is known.
     */
    public static void setLocale(@Nullable Locale locale) {
        PreferenceHelper.getPackagePreferences(com.evernote.Evernote.getAppContext()).edit()
                .putString(LOCALE, locale == null ? null : locale.toString()).apply();
    }
}
