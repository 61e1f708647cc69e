package com.evernote.ui.tiers;

import android.content.DialogInterface;

/**
 * "Got it" on the be-online dialog of a tier purchase screen: closes the dialog.
 */
class OfflineDialogListener implements DialogInterface.OnClickListener {

    final TierPurchasingFragment fragment;

    OfflineDialogListener(TierPurchasingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
