package com.obnevio.wallet.peanuts

import app.download.ResponseCallback
import com.google.gson.Gson
import com.obnevio.wallet.peanuts.model.PeanutsPaymentInfo
import org.json.JSONObject

/**
 * Takes the answer of the wallet's membership call: its "result" carries the pack's SKUs and the
 * user's tier. The loading dialog closes; an unpayable pack shows the unsupported view, a failed
 * call the error view.
 */
internal class MembershipDataHandler(private val activity: ResPackPaymentActivity) : ResponseCallback() {

    override fun onSuccess(code: Int, body: String) {
        activity.betterRemoveDialog(1)
        val info = try {
            Gson().fromJson(JSONObject(body).optString("result"), PeanutsPaymentInfo::class.java)
        } catch (e: Exception) {
            null
        }
        if (info == null) {
            ResPackPaymentActivity.showErrorView(activity)
            return
        }
        activity.skuData = info.skuData
        activity.tierData = info.tierData
        if (!info.isSupport()) {
            ResPackPaymentActivity.showUnsupportedView(activity)
            return
        }
        activity.selectYearPlan()
        ResPackPaymentActivity.updatePeriodCounts(activity)
        activity.updateBalanceAvailability()
    }

    override fun onFailure(code: Int, msg: String) {
        activity.betterRemoveDialog(1)
        ResPackPaymentActivity.showErrorView(activity)
    }
}
