/*
 * Configures the shared payment screen for the AI_VIP membership tier. The base fragment drives
 * the flow and calls these overrides to pick the payment-info model class, load display data, set
 * colors and the price selector drawable, and choose the pay type. On success it tracks an event
 * and shows a result dialog whose button finishes the activity. The year SKU and WeChat buttons
 * are preselected once the view has been created.
 */
package com.evernote.paymentNew.PayTab.userBusiness.aiPack

import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.evernote.client.tracker.Tracker
import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo
import com.evernote.paymentNew.PayTab.common.CommonPaymentFragment
import com.evernote.paymentNew.PayTab.common.PayTabFactory
import com.evernote.paymentNew.PayTab.userBusiness.aiPack.model.WalnutAiPaymentInfo
import com.obnevio.eldaren.R
import com.obnevio.material.dialog.CommonPayResultDialog
import com.obnevio.material.dialog.PayStatusDialogInfo
import com.obnevio.membership.model.MembershipType

import java.util.Objects

import app.membership.MembershipListenerRegistry
import payment.PayChannel

class AiPaymentFragment : CommonPaymentFragment() {
    override fun getPaymentInfoClass(): Class<out BasePaymentInfo>? {
        return WalnutAiPaymentInfo::class.java
    }

    /**
     * Loading is left to the factory, which receives this fragment as its receiver and the enum's
     * name as the tier key.
     */
    override fun loadDisplayData() {
        PayTabFactory.loadMembershipDisplayData(
            getAuthToken(), account, getPromoCode(), MembershipType.AI_VIP.name, this
        )
    }

    override fun resetMembershipType() {
        // Only checks that the registry instance is present.
        val registry = MembershipListenerRegistry.getInstance()
        val type = MembershipType.AI_VIP
        Objects.requireNonNull(registry)
    }

    /**
     * The dialog info is built here and then passed as a Parcelable argument, so the dialog reads
     * it from its arguments rather than through a constructor.
     */
    override fun onPaySucceeded() {
        Tracker.trackEvent("upgrade_walnuts", "upgrade_success_walnuts", "", null)
        val payStatusDialogInfo = PayStatusDialogInfo.Builder().apply {
            setBackgroundColor(getPrimaryColor())
            setCloseIcon(R.drawable.ic_pay_result_close_white)
            setIcon(R.drawable.ic_ai_pay_success)
            setTitle(getString(R.string.ai_pack_upgrade_success_title))
            setTitleColor(Color.parseColor("#FFFFFF"))
            setDescription(getString(R.string.ai_pack_upgrade_success_desc))
            setDescriptionColor(Color.parseColor("#FFFFFF"))
            setButtonTextColor(Color.parseColor("#FFFFFF"))
            setButtonText(getString(R.string.back))
            setButtonColor(getPrimaryColor())
        }.build()
        val fragmentManager = childFragmentManager
        val dialog = CommonPayResultDialog(null)
        val bundle = Bundle()
        bundle.putString("key_type", "type_success")
        bundle.putParcelable("key_info", payStatusDialogInfo)
        dialog.arguments = bundle
        dialog.onButtonClick = { finishActivity() }
        // commitAllowingStateLoss lets the dialog be added even after the fragment's state has
        // been saved, at the cost of the dialog being lost if that state is later restored.
        fragmentManager.beginTransaction().add(dialog, "CommonPayResultDialog").commitAllowingStateLoss()
    }

    override fun getPrimaryColor(): Int {
        return Color.parseColor("#6382FF")
    }

    override fun onResume() {
        super.onResume()
        Tracker.trackEvent("upgrade_walnuts", "saw_tierselection_walnuts", "", null)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // These defaults are set after super.onViewCreated, so they win over whatever checked
        // state the base setup leaves.
        yearSkuButton.isChecked = true
        wechatPayButton.isChecked = true
    }

    override fun getPayType(): Int {
        // Only the WeChat plus auto-renew combination switches to the signing channel; WeChat
        // without auto-renew, or any other checked button, falls back to the base pay type.
        return if (wechatPayButton.isChecked && autoRenewButton.isChecked) {
            PayChannel.WXPAY_PAY_WITH_WXAPY_APP_SIGN.payType()
        } else super.getPayType()
    }

    override fun getPriceSelectorDrawable(): Int {
        return R.drawable.ai_pack_payment_price_selection_selector
    }
}
