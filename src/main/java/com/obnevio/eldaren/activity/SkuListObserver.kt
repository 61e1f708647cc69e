/*
 * Feeds each new SKU list to the payment screen when the account isn't premium. The activity picks
 * a default SKU, and the adapter shows the list. The upgrade container is shown only when the list
 * has entries.
 */
package com.obnevio.eldaren.activity

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import com.obnevio.eldaren.membership.bean.KSkuDetail

/**
 * Shows the purchasable SKUs to users without a premium account.
 */
internal class SkuListObserver(
    private val activity: KPaymentActivity
) : Observer<List<KSkuDetail>> {

    override fun onChanged(skuDetailList: List<KSkuDetail>) {
        // Premium accounts get no SKU updates.
        if (ServiceLocator.accountManager().account.info().isPremium()) {
            return
        }
        activity.selectDefaultSku(skuDetailList)
        activity.skuListAdapter?.setSkuDetailList(skuDetailList)
        activity.findViewById<LinearLayout>(R.id.upgrade_now_container).also {
            it.visibility = if (!skuDetailList.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
    }

}
