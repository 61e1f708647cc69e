/*
 * Cancel-button handler for the authentication dialog; it only writes a debug log line and starts
 * nothing.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class LinkedInCancelListener implements DialogInterface.OnClickListener {
    LinkedInCancelListener(final ContextPreferenceFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ContextPreferenceFragment.LOGGER.debugWithThrowable("showLinkedInAuthenticationDialog - onClick for cancel button called", null);
    }
}
