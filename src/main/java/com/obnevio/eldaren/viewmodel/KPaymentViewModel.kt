/*
 * Holds a membership payment screen's state as LiveData: user info, a fixed feature list, the SKU
 * list, tier data, the selected SKU, the payment way and the derived pay type, discount badges,
 * and processing flags. fetchSkuDiscountData starts a profile load in a coroutine and publishes
 * the feature list. It also fires an HTTP request for membership prices, whose response goes to
 * SkuListCallback, and reads discount badges from config into a map keyed by SKU code.
 * updatePayType combines selectedSku and paymentWay into payType, so it has to run again after
 * either of those changes.
 */
package com.obnevio.eldaren.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evernote.client.AccountManager
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.util.ServiceLocator
import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.eldaren.membership.bean.KSkuDetail
import com.obnevio.eldaren.membership.bean.KTierData
import com.obnevio.eldaren.membership.bean.SkuDiscountBadge
import com.obnevio.eldaren.membership.bean.SkuListDiscountBadge
import com.obnevio.eldaren.membership.common.MembershipFeature
import com.obnevio.eldaren.mine.bean.UserInfo
import com.obnevio.membership.model.MembershipType
import com.obnevio.utils.GsonUtils
import com.obnevio.wallet.peanuts.request.LoadMaterialMembershipDataRequest
import com.obnevio.wallet.request.reply.model.ClientType
import app.config.ConfigManager
import kotlinx.coroutines.launch
import logging.Logger2 as Logger
import network.HttpClient
import payment.PayChannel

class KPaymentViewModel(application: Application) : AndroidViewModel(application) {

    val userInfo = MutableLiveData<UserInfo>()
    val membershipTypes = MutableLiveData<List<MembershipFeature>>()
    val skuDetails = MutableLiveData<List<KSkuDetail>>()
    val tierData = MutableLiveData<KTierData>()

    val selectedSku = MutableLiveData<KSkuDetail>()
    val paymentWay = MutableLiveData<PaymentWay>()
    val payType = MutableLiveData<Int>()

    val skuDiscountBadges = MutableLiveData<HashMap<String, SkuDiscountBadge>>()

    /**
     * Starts as false rather than empty, so observers receive a value at once.
     */
    val processing = MutableLiveData(false)

    /**
     * Whether paying now would duplicate a membership the account already holds. True makes the
     * screen tell the user and close (PaymentDupObserver).
     */
    val paymentDuplicated = MutableLiveData<Boolean>()

    /**
     * 拉取Sku优惠折扣数据
     */
    fun fetchSkuDiscountData(promoCode: String?) {
        // launch does not wait, so the rest of this method runs before fetchProfile finishes. The
        // coroutine is cancelled when the view model is cleared.
        viewModelScope.launch {
            fetchProfile()
        }
        // 会员特权
        val memberFeatures = arrayListOf(
                MembershipFeature.COLLECTION,
                MembershipFeature.COLLECTION_SINGLE,
                MembershipFeature.YXNOTE_CHANNEL_GREEN,
                MembershipFeature.ANNOTATION,
                MembershipFeature.TAG,
                MembershipFeature.SEARCH
        )
        // setValue is used here and below, so this method must be called on the main thread.
        membershipTypes.value = memberFeatures

        // 获取价格信息
        val accountMgr: AccountManager = ServiceLocator.accountManager()
        val account = accountMgr.account
        // A missing token is sent as an empty auth header.
        val authToken = account.info().authToken ?: ""
        val type = MembershipType.COLLECTOR_VIP.name

        val loadMaterialMembershipDataRequest = LoadMaterialMembershipDataRequest().apply {
            clientType = ClientType.ANDROID
        }
        HttpClient.getInstance().newRequest().apply {
            addHeader("auth", authToken)
            addParam("clientType", "ANDRIOD")
            addParam("platform", "PLATFORM_UN_ITUNES")
            // The promo code is only sent when it is non-empty.
            if (!promoCode.isNullOrEmpty()) addParam("promoCode", promoCode)
            if (type.isNotEmpty()) {
                addParam("membershipType", type)
            }
            // The endpoint is built from the account's service URL.
            url(account.info().serviceUrl + "/third/wallet/balances/v1/membership")
            // The callback gets this view model, so the response is delivered to it.
            execute(SkuListCallback(this@KPaymentViewModel))
        }

        // 从配置中转入优惠折扣数据
        runCatching {
            // Falls back to UiUtils.defaultSkuDiscountBadges() when the config has no entry.
            val json = ConfigManager.getInstance().getConfig("payment_sku_discount_badge", UiUtils.defaultSkuDiscountBadges())
            val discountBadges = GsonUtils.fromJson(json, SkuListDiscountBadge::class.java)
            // With no discount entries, this returns early and leaves skuDiscountBadges untouched.
            if (discountBadges?.discountInfo.isNullOrEmpty()) {
                return@runCatching
            }
            // Badges without a SKU code are dropped. For a duplicate code the later entry wins;
            // for example, two badges with code A keep the second.
            HashMap<String, SkuDiscountBadge>().apply {
                discountBadges!!.discountInfo!!.forEach {
                    if (!it.skuCode.isNullOrEmpty()) {
                        put(it.skuCode!!, it)
                    }
                }
            }.also {
                skuDiscountBadges.value = it
            }
        }.exceptionOrNull()?.let {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "fetchSkuDiscountData error:$it")
            }
            // Any failure, such as bad JSON, publishes an empty map, so observers still get a
            // value.
            skuDiscountBadges.value = HashMap()
        }
    }

    /**
     * Does nothing until a SKU is selected. A recurring SKU maps to the recurring channel of the
     * chosen way, and any way other than ALI_PAY or WX_PAY, including none, falls back to Alipay.
     * For example, a non-recurring SKU with WX_PAY gives WXPAY_APP.
     */
    fun updatePayType() {
        val sku = selectedSku.value ?: return
        val way = paymentWay.value
        val result = if (sku.isRecurring) {
            when (way) {
                PaymentWay.ALI_PAY -> PayChannel.ALIPAY_APP_RECURRING
                PaymentWay.WX_PAY -> PayChannel.WXPAY_APP_RECURRING
                else -> PayChannel.ALIPAY_APP_RECURRING
            }
        } else {
            when (way) {
                PaymentWay.ALI_PAY -> PayChannel.ALIPAY_APP
                PaymentWay.WX_PAY -> PayChannel.WXPAY_APP
                else -> PayChannel.ALIPAY_APP
            }
        }
        // Publishes the channel's payType() value, not the channel itself.
        payType.value = result.payType()
    }
}
