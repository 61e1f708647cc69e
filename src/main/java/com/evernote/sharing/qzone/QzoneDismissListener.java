package com.evernote.sharing.qzone;

import android.app.Dialog;
import android.view.View;

/**
 * The share dialog's cancel button: closes the dialog.
 */
class QzoneDismissListener implements View.OnClickListener {
    final Dialog dialog;

    QzoneDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
