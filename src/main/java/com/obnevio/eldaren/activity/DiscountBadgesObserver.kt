package com.obnevio.eldaren.activity

import androidx.lifecycle.Observer
import com.obnevio.eldaren.membership.bean.SkuDiscountBadge

internal class DiscountBadgesObserver(private val activity: KPaymentActivity) : Observer<Any?> {
    override fun onChanged(discountBadges: Any?) {
        // Unchecked cast: the value must be a HashMap from SKU code to badge. A null adapter drops
        // the badges.
        @Suppress("UNCHECKED_CAST") discountBadges as HashMap<String, SkuDiscountBadge>
        val skuListAdapter = activity.skuListAdapter
        skuListAdapter?.setDiscountBadges(discountBadges)
    }
}
