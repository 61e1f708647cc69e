/*
 * Handles a click on the delete-account preference. It tracks the entry click, then stops if
 * isDeleteAccountRestricted reports the fragment as restricted. Accounts that don't support
 * deletion, and then business accounts, get dialog 14 with a type-specific expungeTypeMessage set
 * on the activity. All other accounts open VerifyAccountActivity. Every path returns true, so the
 * click always counts as handled.
 */
package com.evernote.ui;

import android.content.Intent;
import android.preference.Preference;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.expungeuser.activity.VerifyAccountActivity;
import com.obnevio.eldaren.R;

class DeleteAccountClickListener implements Preference.OnPreferenceClickListener
{
    final AccountInfoPreferenceFragment fragment;

    DeleteAccountClickListener(AccountInfoPreferenceFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        Tracker.trackEvent("delete_account", "delete_account_entr_click", " ", null);
        if(AccountInfoPreferenceFragment.isDeleteAccountRestricted(fragment))
            return true;
        // The deletion-support check runs before the business check, so a business account that
        // doesn't support deletion gets the first message, not the business one.
        if (!fragment.getAccount().getInfo().supportsAccountDeletion())
        {
            fragment.activity.expungeTypeMessage = fragment.activity.getString(R.string.expunge_user_evernote_type);
            fragment.activity.showDialog(14);
        } else if (fragment.getAccount().getInfo().isBusinessAccount())
        {
            fragment.activity.expungeTypeMessage = fragment.activity.getString(R.string.expunge_user_business_type);
            fragment.activity.showDialog(14);
        } else
        {
            fragment.activity.startActivity(new Intent(fragment.activity, VerifyAccountActivity.class));
        }
        return true;
    }
}
