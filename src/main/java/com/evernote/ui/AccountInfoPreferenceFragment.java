package com.evernote.ui;

import android.os.Bundle;
import android.preference.ListPreference;

import com.obnevio.eldaren.R;

import logging.TaggedLogger;

/**
 * Account settings: the user's country (its choices loaded off the UI thread by
 * {@link CountryLoaderThread}), the business library web page and account deletion.
 */
public class AccountInfoPreferenceFragment extends EvernotePreferenceFragment {

    public static final TaggedLogger LOGGER = TaggedLogger.forClass(AccountInfoPreferenceFragment.class);

    ListPreference countryPreference;
    /** Names and codes of the countries, at the same indexes. */
    String[] countryNames;
    String[] countryCodes;
    String originalCountryCode;
    String selectedCountryCode;
    volatile boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.account_info_preferences);
        countryPreference = (ListPreference) findPreference("country");
        findPreference("business_library").setOnPreferenceClickListener(new LegacyWebPreferenceClickListener(this));
        findPreference("delete_account").setOnPreferenceClickListener(new DeleteAccountClickListener(this));
        new CountryLoaderThread(this).start();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /** @return true when the account may not be deleted from the app: a restricted user's */
    static boolean isDeleteAccountRestricted(AccountInfoPreferenceFragment fragment) {
        return fragment.getAccount().getInfo().isRestrictedUser();
    }
}
