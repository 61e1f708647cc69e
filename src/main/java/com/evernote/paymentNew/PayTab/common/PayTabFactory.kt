package com.evernote.paymentNew.PayTab.common

import android.os.Bundle
import com.evernote.client.AbstractAccount
import com.evernote.paymentNew.PayTab.userBusiness.ResPackPaymentFragment
import com.evernote.paymentNew.PayTab.userBusiness.aiPack.AiPaymentFragment
import com.evernote.paymentNew.PayTab.userBusiness.superVip.SuperVipPaymentFragment
import com.google.gson.Gson
import connectivity.UserAgentProvider
import network.HttpClient
import app.download.ResponseCallback
import org.json.JSONException
import org.json.JSONObject
import payment.PackType
import paytab.PayTabArgs

/** Loads a payment tab's display data, and sorts the wallet's error messages. */
object PayTabFactory {

    /** Alipay's "cancelled by the user" status: the cancel is reported on its own, not as a failure. */
    private const val USER_CANCELLED = "6001"

    /** The payment tab of [args]' pack, with its offer and promo codes as arguments (as the multi-tab page sets them). */
    @JvmStatic
    fun newInstance(args: PayTabArgs): CommonPaymentFragment {
        val fragment: CommonPaymentFragment = when (args.packType) {
            PackType.AI_PACK -> AiPaymentFragment()
            PackType.RES_PACK -> ResPackPaymentFragment()
            PackType.SUPER_VIP -> SuperVipPaymentFragment()
        }
        fragment.arguments = Bundle().apply {
            putString("key_offer_code", args.offerCode ?: "")
            putString("key_promo_code", args.promoCode ?: "")
        }
        return fragment
    }

    @JvmStatic
    fun isIgnorableError(message: String?): Boolean = USER_CANCELLED == message

    /** Display data of a membership [membershipType] (for the resource pack tab, by its product). */
    @JvmStatic
    fun loadPaymentInfo(productId: String?, account: AbstractAccount, promoCode: String?, membershipType: String,
                        fragment: CommonPaymentFragment) {
        load(account, JSONObject().put("auth", account.info().authToken).put("productId", productId)
            .put("promoCode", promoCode).put("membershipType", membershipType), fragment)
    }

    @JvmStatic
    fun loadMembershipDisplayData(authToken: String?, account: AbstractAccount, promoCode: String?, membershipType: String,
                                  fragment: CommonPaymentFragment) {
        load(account, JSONObject().put("auth", authToken).put("offer", fragment.getOfferCode())
            .put("promoCode", promoCode).put("membershipType", membershipType), fragment)
    }

    /** Posts [body] to the account's display-data endpoint; the "result" payload is parsed into the tab's info class. */
    private fun load(account: AbstractAccount, body: JSONObject, fragment: CommonPaymentFragment) {
        val request = HttpClient.getInstance().newRequest()
        request.json(true)
        request.addHeader("User-Agent", UserAgentProvider.getUserAgent())
        request.setBody(body)
        request.url(account.info().getServiceUrl() + "/third/payment/LoadAndroidDisplayData")
        request.execute(object : ResponseCallback() {
            override fun onFailure(code: Int, msg: String) {
                fragment.onDataLoadFailed(code, msg)
            }

            override fun onSuccess(code: Int, body: String) {
                try {
                    val type = fragment.getPaymentInfoClass() ?: return
                    val info = Gson().fromJson(JSONObject(body).optString("result"), type)
                    if (info != null) {
                        fragment.onDataLoaded(info)
                    } else {
                        fragment.onDataLoadFailed(code, null)
                    }
                } catch (e: JSONException) {
                    fragment.onDataLoadFailed(code, e.message)
                }
            }
        })
    }
}
