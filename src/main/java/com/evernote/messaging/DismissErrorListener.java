/*
 * A dialog button listener whose click does nothing but dismiss its own dialog, leaving the thread
 * info fragment and its selection as they are.
 */
package com.evernote.messaging;

import android.content.DialogInterface;

/** OK on the remove-people error: closes it. */
class DismissErrorListener implements DialogInterface.OnClickListener {
    final MessageThreadInfoFragment fragment;

    DismissErrorListener(MessageThreadInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
