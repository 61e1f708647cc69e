package com.evernote.ui;

import android.content.DialogInterface;

/**
 * Back on the delete-tag confirmation: the dialog closes and the tag stays.
 */
class DeleteTagCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
