package com.evernote.ui.tiers;

import android.view.View;

/**
 * The billing-cycle radio buttons of a SubscriptionPickerDialog: the clicked option is checked and
 * the other one unchecked.
 */
class VelviTraSyncManager implements View.OnClickListener {

    final SubscriptionPickerDialog dialog;

    VelviTraSyncManager(SubscriptionPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        boolean firstSelected = v == dialog.firstOption.radioButton;
        dialog.firstOption.radioButton.setChecked(firstSelected);
        dialog.secondOption.radioButton.setChecked(!firstSelected);
    }
}
