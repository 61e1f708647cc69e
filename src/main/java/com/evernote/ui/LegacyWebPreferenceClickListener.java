/*
 * Tracks a click on the account-info preference. Only for business SSO users, it opens
 * SSOLegacyWebActivity with SOURCE_KEY naming this fragment; other users see no screen change. It
 * returns true in both cases, so the click counts as handled.
 */
package com.evernote.ui;

import android.content.Intent;
import android.preference.Preference;

import com.evernote.client.tracker.Tracker;

class LegacyWebPreferenceClickListener implements android.preference.Preference.OnPreferenceClickListener
{
    final AccountInfoPreferenceFragment fragment;

    LegacyWebPreferenceClickListener(AccountInfoPreferenceFragment accountinfopreferencefragment)
    {
        fragment = accountinfopreferencefragment;
    }

    public boolean onPreferenceClick(Preference preference)
    {
        Tracker.trackEvent("internal_android_click", "EvernotePreferenceActivity", "BusinessLibrary", 0L);
        if(fragment.getAccount().getInfo().isBusinessSsoUser())
        {
            Intent intent = new Intent(fragment.activity, SSOLegacyWebActivity.class);
            intent.putExtra("SOURCE_KEY", "AccountInfoPreferenceFragment");
            fragment.activity.startActivity(intent);
        }
        return true;
    }
}
