package com.evernote.common.util;

import android.content.Context;

import app.notify.AppStoreUtils;

/**
 * App-wide constants and the store links of the app.
 */
public final class AppConstants {

    /**
     * Where the app was opened from, sent as the "SOURCE_APP" extra.
     */
    public enum WidgetSource {
        EVERNOTE_WIDGET
    }

    /**
     * An app-wide int the share targets read when they load; nothing sets it, so it stays 0.
     */
    public static int value;

    private AppConstants() {
    }

    /**
     * Opens the app's page in the device's app store.
     */
    public static void openAppStore(Context context) {
        AppStoreUtils.openStoreForSelf();
    }
}
