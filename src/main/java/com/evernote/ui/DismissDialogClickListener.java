/*
 * Closes the dialog on a press of any button.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog,int which) {
        dialog.dismiss();
    }
}
