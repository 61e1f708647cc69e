package com.obnevio.eldaren.activity

import androidx.lifecycle.Observer

internal class PaymentStateObserver(val activity: KPaymentActivity) : Observer<Any?> {
    override fun onChanged(state: Any?) {
        // Every state emission adds a new duplicate-payment observer bound to the activity's
        // lifecycle.
        activity.viewModel.paymentDuplicated
            .observe(activity, PaymentDupObserver(this))
    }
}
