package com.evernote.payment;

import android.view.View;

/**
 * Back button of the payment screen: same as system back.
 */
class BackClickListener implements View.OnClickListener {

    final NewPaymentActivity activity;

    BackClickListener(NewPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
