package com.evernote.ui;

import android.os.Bundle;
import android.preference.Preference;

import com.evernote.constants.EvernoteConstants;
import com.obnevio.eldaren.R;

import app.config.ConfigManager;
import ui.DialogWindowUtil;

/**
 * "Legal" settings screen, opened from {@link AboutPreferenceFragment}: the privacy policy and the
 * terms of service pages.
 */
public class LegalPreferenceFragment extends EvernotePreferenceFragment {

    private final Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The legal pages live under the configured disclaimer site, as the about screen's privacy link uses.
            String baseUrl = ConfigManager.getInstance().getConfig("landing_disclaimer_url", "https://www.notes.example");
            switch (preference.getKey()) {
                case "privacy_policy":
                    DialogWindowUtil.openUrl(activity, EvernoteConstants.getLegalPrivacyUrl(baseUrl));
                    return true;
                case "terms_of_service":
                    DialogWindowUtil.openUrl(activity, EvernoteConstants.getTermsOfServiceUrl(baseUrl));
                    return true;
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.legal_preferences);
        findPreference("privacy_policy").setOnPreferenceClickListener(clickListener);
        findPreference("terms_of_service").setOnPreferenceClickListener(clickListener);
    }
}
