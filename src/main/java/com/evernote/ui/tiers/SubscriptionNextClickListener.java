package com.evernote.ui.tiers;

import android.view.View;

import com.evernote.billing.prices.Price;

/**
 * Next button of a SubscriptionPickerDialog: hands the price of the checked billing cycle (the
 * second option is yearly) to the listener and closes the dialog.
 */
class SubscriptionNextClickListener implements View.OnClickListener {

    final SubscriptionPickerDialog dialog;
    final Price yearlyPrice;
    final Price monthlyPrice;

    SubscriptionNextClickListener(SubscriptionPickerDialog dialog, Price yearlyPrice, Price monthlyPrice) {
        this.dialog = dialog;
        this.yearlyPrice = yearlyPrice;
        this.monthlyPrice = monthlyPrice;
    }

    @Override
    public void onClick(View v) {
        boolean yearlySelected = dialog.secondOption.radioButton.isChecked();
        if (dialog.listener != null) {
            dialog.listener.onPurchaseSelected(yearlySelected ? yearlyPrice : monthlyPrice, yearlySelected);
        }
        dialog.dismiss();
    }
}
