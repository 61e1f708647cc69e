package feature;

import com.evernote.PreferenceHelper;

/**
 * Whether shared ink notes are supported, kept in the test preferences under its own name.
 */
public final class InkFeature {

    private InkFeature() {
    }

    // Chosen reading: off unless switched on, as the feature enum of the app has no ink entry.
    public static boolean isEnabled() {
        return PreferenceHelper.getTestPreferences().getBoolean("InkFeature", false);
    }
}
