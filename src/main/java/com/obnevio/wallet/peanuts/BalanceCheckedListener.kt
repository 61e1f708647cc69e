package com.obnevio.wallet.peanuts

import android.view.View
import android.widget.CompoundButton

/** Shows what paying by balance costs while the balance option is checked, and hides it otherwise. */
internal class BalanceCheckedListener(private val activity: ResPackPaymentActivity) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val visibility = if (isChecked) View.VISIBLE else View.GONE
        activity.balanceCostText.visibility = visibility
        activity.balanceDescText.visibility = visibility
        if (isChecked) {
            activity.updateBalanceCost()
        }
    }
}
