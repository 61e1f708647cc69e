package com.evernote.messaging;

import android.content.DialogInterface;

/** The removing progress dialog went away: a new removal may be started. */
class RemoveCancelListener implements DialogInterface.OnCancelListener {
    final MessageThreadInfoFragment fragment;

    RemoveCancelListener(MessageThreadInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.removing = false;
    }
}
