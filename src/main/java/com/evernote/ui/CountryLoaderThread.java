/*
 * Fills the account settings country list off the main thread. It installs a change listener on
 * the country preference and reads (name, code) pairs into the fragment's parallel countryNames
 * and countryCodes arrays. It then finds the entry matching the current country and posts the
 * results to the UI thread. The listener and the loader share those arrays and selectedCountryCode
 * through the fragment.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.preference.Preference;
import android.util.Pair;

import com.evernote.client.tracker.Tracker;
import com.obnevio.eldaren.R;

import java.util.List;

import country.CountryUtil;

class CountryLoaderThread extends Thread {
    final AccountInfoPreferenceFragment fragment;

    CountryLoaderThread(final AccountInfoPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AccountInfoPreferenceFragment.LOGGER.debugWithThrowable("Loading user country pref", null);
        fragment.countryPreference.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(
                            final Preference preference,
                            final Object newValue) {
                        Tracker.trackEvent("settings", "account", "change_country", 0);
                        // A list with one entry or none counts as nothing to choose from, so the
                        // change is refused.
                        if (fragment.countryPreference.getEntryValues().length <= 1) {
                            return false;
                        }

                        // A value that is not among the entries gives -1 and is refused, so
                        // countryNames is only indexed at a valid position.
                        int index = fragment.countryPreference.findIndexOfValue((String) newValue);
                        if (index < 0) {
                            return false;
                        }

                        fragment.countryPreference.setSummary(fragment.countryNames[index]);
                        fragment.selectedCountryCode = (String) newValue;
                        return true;
                    }
                });
        try {
            List<Pair<String, String>> list = CountryUtil.getCountries();

            final int newEntriesCount = list.size();
            fragment.countryNames = new String[newEntriesCount];
            fragment.countryCodes = new String[newEntriesCount];
            int cur = 0;
            int current = -1;

            final String def = CountryUtil.getCurrentCountry(fragment.activity);
            fragment.originalCountryCode = def;
            fragment.selectedCountryCode = def;

            // Codes are compared ignoring case, so "us" matches "US". With three pairs and a match
            // at the second, current becomes 1. If several codes match, the last one wins; if none
            // match, current stays -1 and the summary falls back to the dialog title.
            for (Pair<String, String> country : list) {
                fragment.countryNames[cur] = country.first;
                fragment.countryCodes[cur] = country.second;

                if (country.second.equalsIgnoreCase(def)) {
                    AccountInfoPreferenceFragment.LOGGER.infoWithThrowable("current country: " + country.first + " - " + country.second + " - " + cur, null);
                    current = cur;
                }
                cur++;
            }

            final int finalCurrent = current;
            fragment.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fragment may be destroyed before this runs, and its preference is then
                    // left untouched.
                    if(fragment.destroyed){
                        return;
                    }
                    fragment.countryPreference.setEntries(fragment.countryNames);
                    fragment.countryPreference.setEntryValues(fragment.countryCodes);
                    if (finalCurrent >= 0) {
                        fragment.countryPreference.setSummary(fragment.countryNames[finalCurrent]);
                        fragment.countryPreference.setValue(fragment.countryCodes[finalCurrent]);
                    } else {
                        fragment.countryPreference.setSummary(fragment.getString(R.string.country_dialog_title));
                    }
                    // A dialog already on screen was built from the earlier entries, so it is
                    // closed and shows the new list when reopened.
                    Dialog dialog = fragment.countryPreference.getDialog();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            AccountInfoPreferenceFragment.LOGGER.debugWithThrowable("Done loading user country pref", null);
        } catch (Exception ex) {
            AccountInfoPreferenceFragment.LOGGER.infoWithThrowable("Failed to load user country pref", ex);
        }
    }
}
