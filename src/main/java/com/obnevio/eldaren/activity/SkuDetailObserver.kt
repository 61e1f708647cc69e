package com.obnevio.eldaren.activity

import androidx.lifecycle.Observer
import com.obnevio.eldaren.membership.bean.KSkuDetail

internal class SkuDetailObserver(
    private val activity: KPaymentActivity
) : Observer<KSkuDetail?> {

    override fun onChanged(itemDetail: KSkuDetail?) {
        // Any change, including null, recomputes the pay type and refreshes the price text.
        activity.viewModel.updatePayType()
        KPaymentActivity.updatePriceDescription(activity)
    }

}
