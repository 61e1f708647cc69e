package com.obnevio.eldaren.activity

import androidx.lifecycle.Observer

internal class PaymentStateObserver(val activity: KPaymentActivity) : Observer<Any?> {
    private var dupObserverAdded = false

    override fun onChanged(state: Any?) {
        // The first state emission adds the duplicate-payment observer bound to the activity's
        // lifecycle.
        if (dupObserverAdded) return
        dupObserverAdded = true
        activity.viewModel.paymentDuplicated
            .observe(activity, PaymentDupObserver(this))
    }
}
