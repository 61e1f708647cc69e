package com.obnevio.eldaren.activity

import androidx.lifecycle.Observer

internal class DiscountBadgesObserver(private val activity: KPaymentActivity) : Observer<Any?> {
    override fun onChanged(discountBadges: Any?) {
        // Unchecked cast: the value must be a HashMap from Float to String. A null adapter drops
        // the badges.
        @Suppress("UNCHECKED_CAST") discountBadges as HashMap<Float, String>
        val skuListAdapter = activity.getSkuListAdapter()
        skuListAdapter?.setDiscountBadges(discountBadges)
    }
}
