package com.evernote.help;

import android.content.Context;

/**
 * Which features the user has tried, for the tutorial cards that teach them. Kept in the help
 * preferences.
 */
public final class TutorialCards {

    public enum Feature {
        SNAPSHOT,
        WEB_CLIPPER,
        NEW_NOTE_FROM_PLUS,
        NOTE_EDIT
    }

    private TutorialCards() {
    }

    private static String key(Feature feature) {
        return "tutorial_feature_used_" + feature.name();
    }

    public static boolean isFeatureUsed(Context context, Feature feature) {
        return HelpPrefs.getPreferences(context).getLong(key(feature), -1L) != -1L;
    }

    /** Marks feature used; with track set, the use is also recorded as a help event. */
    public static void updateFeatureUsed(Context context, Feature feature, boolean track) {
        HelpPrefs.markShown(context, key(feature));
        if (track) {
            HelpTracker.logEvent(context, "feature_used_" + feature.name().toLowerCase(java.util.Locale.US));
        }
    }
}
