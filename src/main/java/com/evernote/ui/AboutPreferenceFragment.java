/*
 * Builds the about screen from the about_preferences XML and turns taps on its support and legal
 * entries into launches of EvernotePreferenceActivity. Each launch names the fragment class to
 * show through the EXTRA_SHOW_FRAGMENT extra.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.obnevio.eldaren.R;

import logging.TaggedLogger;

/**
 * Root "about" preference fragment.
 */
public class AboutPreferenceFragment extends EvernotePreferenceFragment {

    public static final int initialMode = 0;

    private static final TaggedLogger logger = TaggedLogger.forName("AboutPreferenceFragment");

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.about_preferences);

        // Set our click listener for all preferences.
        Preference support = findPreference("support");
        // Both keys must exist in about_preferences, because the results are used below without a
        // null check.
        Preference legal = findPreference("legal");

        support.setOnPreferenceClickListener(clickListener);
        legal.setOnPreferenceClickListener(clickListener);
    }

    private Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            final String key = preference.getKey();
            // Only the support and legal preferences get this listener, so the key here is one of
            // those two.
            switch (key) {
                case "support":
                    launchSupportPreferenceFragment();
                    return true;
                case "legal":
                    launchLegalPreferenceFragment();
                    return true;
            }
            // Returning false leaves any other key to the default preference click handling.
            return false;
        }
    };

    private void launchSupportPreferenceFragment() {
        Intent intent = new Intent();
        // Starting a separate activity instead of swapping fragments keeps the about screen
        // beneath it on the back stack.
        intent.setClass(activity, EvernotePreferenceActivity.class);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SupportPreferenceFragment.class.getName());
        startActivity(intent);
    }

    private void launchLegalPreferenceFragment() {
        Intent intent = new Intent();
        intent.setClass(activity, EvernotePreferenceActivity.class);
        // Same launch as for support, but naming LegalPreferenceFragment as the fragment to show.
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, LegalPreferenceFragment.class.getName());
        startActivity(intent);
    }
}
