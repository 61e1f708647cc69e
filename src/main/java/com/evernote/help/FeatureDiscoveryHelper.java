package com.evernote.help;

import android.content.Context;

/** Marks a discovered feature (named by its message) as used, so its tip is not offered again. */
public final class FeatureDiscoveryHelper {

    private FeatureDiscoveryHelper() {
    }

    public static void markUsed(Context context, String feature) {
        HelpPrefs.markShown(context, "fd_used_" + feature);
    }
}
