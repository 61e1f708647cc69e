package com.evernote.ui.tiers;

import android.view.View;

/**
 * Cancel button of a SubscriptionPickerDialog: tells the listener and closes the dialog.
 */
class CancelClickListener implements View.OnClickListener {

    final SubscriptionPickerDialog dialog;

    CancelClickListener(SubscriptionPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.listener != null) {
            dialog.listener.onCancel();
        }
        dialog.dismiss();
    }
}
