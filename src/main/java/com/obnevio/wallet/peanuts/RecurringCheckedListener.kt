package com.obnevio.wallet.peanuts

import android.widget.CompoundButton

/** Switching auto-renew on or off shows the SKUs and prices of the other mode. */
internal class RecurringCheckedListener(private val activity: ResPackPaymentActivity) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        activity.refreshPriceViews()
        ResPackPaymentActivity.updatePeriodCounts(activity)
        activity.updateBalanceAvailability()
        activity.updateBalanceCost()
    }
}
