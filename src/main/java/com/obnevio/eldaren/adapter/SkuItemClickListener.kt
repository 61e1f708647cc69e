/*
 * Hands a click on a SKU row to the adapter's selectSku with the position and SKU captured when
 * the listener was built.
 */
package com.obnevio.eldaren.adapter

import android.view.View
import com.obnevio.eldaren.membership.bean.KSkuDetail

internal class SkuItemClickListener(
    val adapter: SkuListAdapter,
    val position: Int,
    val sku: KSkuDetail,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        adapter.selectSku(position, sku)
    }

}
