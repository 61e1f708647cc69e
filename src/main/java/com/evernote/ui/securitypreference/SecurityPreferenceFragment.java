package com.evernote.ui.securitypreference;

import android.os.Bundle;
import android.preference.CheckBoxPreference;

import com.evernote.Pref;
import com.evernote.ui.EvernotePreferenceFragment;
import com.obnevio.eldaren.R;

/**
 * Security settings of the app. The "fingerprint_enabled" row shows and switches
 * {@link Pref#FINGERPRINT_ENABLED}, whether the app may be unlocked with a fingerprint.
 */
public class SecurityPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.security_preferences);
        CheckBoxPreference fingerprint = (CheckBoxPreference) findPreference("fingerprint_enabled");
        fingerprint.setChecked(Pref.FINGERPRINT_ENABLED.value());
        fingerprint.setOnPreferenceChangeListener((preference, newValue) -> {
            Pref.FINGERPRINT_ENABLED.set((Boolean) newValue);
            return true;
        });
    }
}
