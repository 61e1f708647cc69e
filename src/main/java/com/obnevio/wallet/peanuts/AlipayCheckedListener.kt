package com.obnevio.wallet.peanuts

import android.widget.CompoundButton

/** Choosing Alipay shows the prices and period counts of that payment way. */
internal class AlipayCheckedListener(private val activity: ResPackPaymentActivity) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            activity.refreshPriceViews()
            ResPackPaymentActivity.updatePeriodCounts(activity)
        }
    }
}
