package com.evernote.messaging;

import android.content.DialogInterface;

/** Try again on the remove-people error: closes it and sends the removal again. */
class RetryListener implements DialogInterface.OnClickListener {
    final MessageThreadInfoFragment fragment;

    RetryListener(MessageThreadInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.removeSelectedParticipants();
    }
}
