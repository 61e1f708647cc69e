/*
 * Closes the remove-people confirmation dialog first, then has the thread info fragment it was
 * built with remove the people in that fragment's own selection.
 */
package com.evernote.messaging;

import android.content.DialogInterface;

/** OK on the remove-people confirmation: removes the selected participants. */
class RemoveConfirmListener implements DialogInterface.OnClickListener {
    final MessageThreadInfoFragment fragment;

    RemoveConfirmListener(MessageThreadInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.removeSelectedParticipants();
    }
}
