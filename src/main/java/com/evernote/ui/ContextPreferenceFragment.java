package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.evernote.cardscan.LinkedInService;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;

/**
 * Context settings: the "linked_in" row signs out of LinkedIn, or asks the user
 * ({@link #showLinkedInAuthenticationDialog}) whether to sign in to it.
 */
public class ContextPreferenceFragment extends EvernotePreferenceFragment {

    public static final TaggedLogger LOGGER = TaggedLogger.forClass(ContextPreferenceFragment.class);

    private LinkedInService linkedInService;
    private Preference linkedInPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.context_preferences);
        linkedInService = new LinkedInService(getAccount());
        linkedInPreference = findPreference("linked_in");
        linkedInPreference.setOnPreferenceClickListener(preference -> {
            if (linkedInService.isSignedIn()) {
                linkedInService.signOut();
                updateLinkedInTitle();
            } else {
                showLinkedInAuthenticationDialog();
            }
            return true;
        });
        updateLinkedInTitle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9) {
            updateLinkedInTitle();
        }
    }

    Activity getHostActivity() {
        return activity;
    }

    void showLinkedInAuthenticationDialog() {
        LOGGER.debugWithThrowable("showLinkedInAuthenticationDialog - called", null);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.linked_in_auth_dialog_title)
                .setMessage(R.string.linked_in_auth_dialog_message)
                .setPositiveButton(android.R.string.ok, new LinkedInAuthClickListener(this))
                .setNegativeButton(android.R.string.cancel, new LinkedInCancelListener(this))
                .show();
    }

    private void updateLinkedInTitle() {
        linkedInPreference.setTitle(linkedInService.isSignedIn() ? R.string.linked_in_pref_title_sign_out
                : R.string.linked_in_pref_title_sign_in);
    }
}
