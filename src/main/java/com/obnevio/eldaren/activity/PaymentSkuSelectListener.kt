/*
 * When a SKU is selected, marks only that item as selected in the view model's SKU list and sends
 * a tracking action that names the plan kind.
 */
package com.obnevio.eldaren.activity

import com.obnevio.eldaren.adapter.SkuListAdapter
import com.obnevio.eldaren.util.EldarenTracker

class PaymentSkuSelectListener internal constructor(private val activity: KPaymentActivity) : SkuListAdapter.OnSkuSelectedListener {

    override fun onSkuSelected(position: Int, isAutoRenew: Boolean, isYearPeriod: Boolean) {
        val value = activity.viewModel.skuDetails.value
        // A null or empty list skips the flag update, but the tracking call below still runs.
        if (value != null && value.isNotEmpty()) {
            // 更新数据标志位
            value.forEachIndexed { index, kSkuDetail ->
                kSkuDetail.selected = index == position
            }
            // Writing the same list back publishes the changed selected flags through skuDetails.
            activity.viewModel.skuDetails.value = value
        }

        // For example, auto-renew with a monthly period gives select_premium_month_auto_renew;
        // single purchases get the click_ action names.
        val action = when {
            isAutoRenew && isYearPeriod -> "select_premium_year_auto_renew"
            isAutoRenew && !isYearPeriod -> "select_premium_month_auto_renew"
            !isAutoRenew && isYearPeriod -> "click_premium_year_single"
            else -> "click_premium_month_single"
        }
        EldarenTracker.track(PaymentActionTrackingAction(activity, action))
    }
}
