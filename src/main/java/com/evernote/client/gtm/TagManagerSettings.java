package com.evernote.client.gtm;

import com.evernote.PreferenceHelper;

/**
 * On/off switches handed down by the tag manager, kept in the test preferences beside the A/B test settings.
 */
public final class TagManagerSettings {

    private TagManagerSettings() {
    }

    public enum Toggle {
        DYNAMIC_FOREGROUND_SYNC(true);

        private final boolean defaultValue;

        Toggle(boolean defaultValue) {
            this.defaultValue = defaultValue;
        }

        // Chosen reading: a toggle the container has not set keeps the feature on (its callers' code path runs).
        public boolean isEnabled() {
            return PreferenceHelper.getTestPreferences().getBoolean(name(), defaultValue);
        }
    }
}
