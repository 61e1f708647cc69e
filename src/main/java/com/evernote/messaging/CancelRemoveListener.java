package com.evernote.messaging;

import android.content.DialogInterface;

/** Cancel on the remove-people confirmation: closes it and keeps the selection. */
class CancelRemoveListener implements DialogInterface.OnClickListener {
    final MessageThreadInfoFragment fragment;

    CancelRemoveListener(MessageThreadInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
