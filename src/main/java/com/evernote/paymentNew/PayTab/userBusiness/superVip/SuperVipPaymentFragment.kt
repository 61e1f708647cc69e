/*
 * Drives the super VIP checkout. It posts a JSON request for display data to the account's service
 * URL and passes the parsed wrapper to the base fragment. It then starts one of four
 * PaymentManager calls, depending on payment way and auto-renew, with this fragment as the
 * PayCallback. The success and error callbacks close the progress dialog opened in startPayment,
 * then show a success dialog or a toast, or run the special error handler. startPayment resets the
 * counter that pollPaymentResult checks, so each new payment gets a fresh polling budget.
 */
package com.evernote.paymentNew.PayTab.userBusiness.superVip

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.evernote.client.tracker.Tracker
import com.evernote.payment.OrderResult2
import com.evernote.payment.PaymentManager
import com.evernote.payment.PayCallback
import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo
import com.evernote.paymentNew.PayTab.common.CommonPaymentFragment
import com.evernote.paymentNew.PayTab.request.LoadAndroidDisplayDataForSuperVipRequest
import com.evernote.paymentNew.PayTab.userBusiness.superVip.model.SuperVipPaymentInfoWrapper
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.eldaren.R
import com.obnevio.material.dialog.CommonPayResultDialog
import com.obnevio.material.dialog.PayStatusDialogInfo

import network.HttpClient

import app.download.ResponseCallback

import connectivity.UserAgentProvider

import org.json.JSONException
import org.json.JSONObject

class SuperVipPaymentFragment : CommonPaymentFragment(), PayCallback {

    override fun getPaymentInfoClass(): Class<out BasePaymentInfo>? {
        return SuperVipPaymentInfoWrapper::class.java
    }

    override fun loadDisplayData() {
        // The body carries the auth token, offer code, promo code and a fixed version of 5,
        // serialised with Gson and sent with the JSON flag and the app's user agent.
        val requestPack = LoadAndroidDisplayDataForSuperVipRequest()
        requestPack.auth = getAuthToken()
        requestPack.offer = getOfferCode()
        requestPack.superPromoCode = getPromoCode()
        requestPack.version = 5

        val request = HttpClient.getInstance().newRequest()
        request.json(true)
        request.addHeader("User-Agent", UserAgentProvider.getUserAgent())
        request.setBody(Gson().toJson(requestPack, LoadAndroidDisplayDataForSuperVipRequest::class.java))
        val server = account.info().getServiceUrl()
        val url = "$server/third/payment/LoadAndroidDisplayData/super"
        request.url(url)
        request.execute(object : ResponseCallback() {
            override fun onFailure(statusCode: Int, error: String) {
                EvernoteFragment.LOG.infoWithThrowable(
                    "TAG_PAYMENT" + " loadDisplayData failed！statusCode =======" + statusCode +
                            "   error =======  " + error,
                    null
                )
                // Failures are logged and forwarded to the base class with the status code and
                // error text.
                onDataLoadFailed(statusCode, error)
            }

            override fun onSuccess(statusCode: Int, responseBody: String) {
                try {
                    // The payload is read from the response's result field as a string and parsed
                    // a second time into the wrapper.
                    val result = JSONObject(responseBody).optString("result")
                    EvernoteFragment.LOG.infoWithThrowable("TAG_PAYMENT RES_PACK loadDisplayData success : " + result, null)
                    val pack = Gson().fromJson(result, SuperVipPaymentInfoWrapper::class.java)
                    // When Gson yields null, neither onDataLoaded nor onDataLoadFailed is called,
                    // so the screen stays as it was.
                    if (pack != null) {
                        onDataLoaded(pack)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // An unparsable outer body is reported as a load failure, with the exception
                    // text as the error.
                    onDataLoadFailed(statusCode, e.toString())
                }
            }
        })
    }

    override fun onPaySucceeded() {
        // Unlike the AI pack dialog, this one uses a background drawable instead of a color, and
        // the accent color for the button.
        val payStatusDialogInfo = PayStatusDialogInfo.Builder().apply {
            setBackground(R.drawable.bg_super_pay_success)
            setCloseIcon(R.drawable.ic_pay_result_close_black)
            setIcon(R.drawable.ic_super_pay_success)
            setTitle(getString(R.string.super_vip_upgrade_success_title))
            setTitleColor(getPrimaryColor())
            setDescription(getString(R.string.super_vip_upgrade_success_desc))
            setDescriptionColor(Color.parseColor("#A36B33"))
            setButtonTextColor(getPrimaryColor())
            setButtonText(getString(R.string.back))
            setButtonColor(getAccentColor())
        }.build()

        val fragmentManager = childFragmentManager
        val dialog = CommonPayResultDialog(null)
        val bundle = Bundle()
        bundle.putString("key_type", "type_success")
        bundle.putParcelable("key_info", payStatusDialogInfo)
        dialog.arguments = bundle
        dialog.onButtonClick = { finishActivity() }
        fragmentManager.beginTransaction().add(dialog, "CommonPayResultDialog").commitAllowingStateLoss()
    }

    override fun onPayError(errorCode: String?, errorDesc: String?) {
        // Every branch first closes the progress dialog by the same id that startPayment opened it
        // with.
        betterRemoveDialog(7052)
        if (errorCode == "1001") {
            ToastUtils.showWithGravity(R.string.yx_payment_wechat_not_installed, 1, 0)
            Tracker.trackEvent("payment", "pay_fail_wechatNotExist", "android", null)
        } else if (errorCode == "1005") {
            ToastUtils.showLong(R.string.yx_payment_alipay_not_installed)
        } else if (errorCode == "6001") {
            ToastUtils.showWithGravity(R.string.yx_payment_cancelled, 1, 0)
        } else if (errorCode == "1006") {
            // Codes 1006 and 1007 go to handleSpecialPayError on the UI thread and are silently
            // dropped when no host activity is attached; any other code, including null, gets the
            // generic failure toast.
            if (getHostActivity() == null) return
            getHostActivity().runOnUiThread { handleSpecialPayError() }
        } else if (errorCode == "1007") {
            if (getHostActivity() == null) return
            getHostActivity().runOnUiThread { handleSpecialPayError() }
        } else {
            ToastUtils.showWithGravity(R.string.yx_payment_failed, 1, 0)
        }
    }

    override fun onPayCancelled() {
        betterRemoveDialog(7052)
        ToastUtils.showWithGravity(R.string.yx_payment_cancelled, 1, 0)
    }

    override fun getPrimaryColor(): Int {
        return Color.parseColor("#371A0C")
    }

    override fun onClick(v: View) {
        // Calls super first so the base click handling still runs; only the year SKU view adds a
        // tracking event.
        super.onClick(v)
        if (v.id == R.id.sku_by_year) {
            Tracker.trackEvent("cashier", "click_pay_master_annually", "android", null)
        }
    }

    override fun onResume() {
        super.onResume()
        Tracker.trackEvent("cashier", "show_checkout_master", "android", null)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        view.findViewById<View>(R.id.svip_desc).visibility = View.VISIBLE
        yearSkuButton.isChecked = true
        wechatPayButton.isChecked = true
    }

    override fun getAccentColor(): Int {
        return Color.parseColor("#F9D8A7")
    }

    /**
     * Counts polls since the last startPayment.
     */
    private var retryCount2 = 0

    // Queries the WeChat contract signing result, giving up after 21 attempts.
    override fun pollPaymentResult() {
        // The check comes before the increment: a call with the counter at 20 passes and sets it
        // to 21, and every later call stops here until startPayment resets it.
        if (retryCount2 > 20) {
            return
        }
        retryCount2++

        if (getPaymentWay() === PaymentWay.WX_PAY && isAutoRenew()) {
            PaymentManager.getInstance(account.info()).queryWechatSignResult()
        }
    }

    override fun onPaySuccess(orderResult: OrderResult2) {
        betterRemoveDialog(7052)
        onPaySucceeded()
        // The event label is chosen with TextUtils.isEmpty, so both a null and an empty phone
        // number count as without_phone_number.
        Tracker.trackEvent(
            "upgrade_master",
            "show_success_purchase_page",
            if (TextUtils.isEmpty(account.info().getPhoneNumber())) "without_phone_number" else "with_phone_number",
            null
        )
    }

    override fun startPayment() {
        // Without loaded payment info there is no SKU to buy, so nothing is tracked, no dialog is
        // shown and the retry counter stays as it was.
        if (paymentInfo == null) {
            return
        }

        retryCount2 = 0

        Tracker.trackEvent("TSD", "click_pay_master", "android", null)
        betterShowDialog(7052)
        // The SKU code depends on both the selected SKU and the auto-renew flag.
        val sku = paymentInfo!!.skuCode(getSelectedSku(), isAutoRenew())
        if (getPaymentWay() === PaymentWay.WX_PAY) {
            if (isAutoRenew()) {
                // Only the WeChat signing path looks up the real price: a price of 0 passes true
                // and any other price passes false, while the other three calls always pass true.
                val price = paymentInfo!!.realPriceByPaymentWay(getSelectedSku(), isAutoRenew(), getPaymentWay())
                PaymentManager.getInstance(account.info())
                    .wechatSignPay(mActivity, sku, "", price == 0, this)
            } else {
                PaymentManager.getInstance(account.info()).wechatPay(mActivity, sku, "", true, this)
            }
        } else {
            if (isAutoRenew()) {
                PaymentManager.getInstance(
                    account.info()
                ).alipaySignPay(mActivity, sku, "", true, this)
            } else {
                PaymentManager.getInstance(
                    account.info()
                ).alipayPay(mActivity, sku, "", true, this)
            }
        }
    }

    override fun getPriceSelectorDrawable(): Int {
        return R.drawable.super_vip_payment_price_selection_selector
    }

    override fun getDialogId(): Int {
        // This must match the id given to betterShowDialog and betterRemoveDialog, or the progress
        // dialog may not be found when it is removed.
        return 7052
    }

}
