/*
 * Positive-button handler for the authentication dialog: it logs the click, then starts
 * LinkedInAuthActivity for a result with request code 9, or logs an error and starts nothing if
 * the fragment's activity field is null.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import logging.TaggedLogger;

class LinkedInAuthClickListener implements DialogInterface.OnClickListener {

    LinkedInAuthClickListener(final ContextPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    final ContextPreferenceFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TaggedLogger log = ContextPreferenceFragment.LOGGER;
        log.debugWithThrowable("showLinkedInAuthenticationDialog - onClick called", null);
        if (fragment.activity == null) {
            log.errorWithThrowable("showLinkedInAuthenticationDialog - getActivity() returned null; aborting", null);
        } else {
            fragment.startActivityForResult(LinkedInAuthActivity.createIntent(fragment.getHostActivity()), 9);
        }
    }
}
