/*
 * A payment screen for the MATERIAL_VIP membership type that plugs into CommonPaymentFragment's
 * load, bind and callback flow. It loads data through PayTabFactory and reads it as
 * PeanutsPaymentInfo. init turns on the pay options row and the WeChat option, with balance pay
 * and auto-renew checked. It sends tracker events when the screen opens, when auto-renew is
 * toggled and on success. On success it shows a result dialog whose close ends the activity, and
 * getPayType chooses a WeChat signing channel when auto-renew and WeChat are both checked.
 */
package com.evernote.paymentNew.PayTab.userBusiness

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton

import com.evernote.client.tracker.Tracker
import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo
import com.evernote.paymentNew.PayTab.common.CommonPaymentFragment
import com.evernote.paymentNew.PayTab.common.PayTabFactory
import com.obnevio.eldaren.R
import com.obnevio.material.dialog.CommonPayResultDialog
import com.obnevio.material.dialog.PayStatusDialogInfo
import com.obnevio.membership.model.MembershipType
import com.obnevio.wallet.peanuts.model.PeanutsPaymentInfo

import java.util.Objects

import payment.PayChannel
import app.membership.MembershipListenerRegistry

open class ResPackPaymentFragment : CommonPaymentFragment() {
    /**
     * The load result is read as PeanutsPaymentInfo.
     */
    override fun getPaymentInfoClass(): Class<out BasePaymentInfo> = PeanutsPaymentInfo::class.java

    /**
     * Passes the product id, account, promo code, the MATERIAL_VIP name and this fragment to the
     * factory.
     */
    override fun loadPaymentData() {
        PayTabFactory.loadPaymentInfo(
            productId,
            account,
            getPromoCode(),
            MembershipType.MATERIAL_VIP.name,
            this
        )
    }

    override fun getPriceSelectorDrawable(): Int {
        return R.drawable.res_pack_payment_price_selection_selector
    }

    /**
     * Runs after the parent's init, so these defaults override the parent's. The balance pay and
     * recurring boxes start checked.
     */
    override fun init() {
        super.init()
        payOptionsRow.visibility = View.VISIBLE
        wxPayCheck.visibility = View.VISIBLE
        balancePayCheck.isChecked = true
        recurringCheck.isChecked = true
    }

    override fun resetMembershipType() {
        // Only checks that the registry instance exists
        val registry = MembershipListenerRegistry.getInstance()
        val type = MembershipType.MATERIAL_VIP
        Objects.requireNonNull(registry)
    }

    override fun getButtonColor(): Int {
        return Color.parseColor("#FF4E28")
    }

    /**
     * The tracker event fires after the parent has shown the loading dialog and started the load.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Tracker.trackEvent("upgrade_peanuts", "saw_tierselection_peanuts", "", null)
    }

    /**
     * Changes from any box other than recurringCheck are ignored. Otherwise an agree or disagree
     * event is sent for the new state.
     */
    override fun onRecurringChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (buttonView != recurringCheck) return
        if (isChecked) {
            Tracker.trackEvent("payment", "agree_autorenew_agreement", "android", null)
        } else {
            Tracker.trackEvent("payment", "disagree_autorenew_agreement", "android", null)
        }
    }

    /**
     * Unlike the parent's failure dialog, this success dialog's close listener finishes the
     * activity. The success event is tracked before the dialog is built.
     */
    override fun onPaySucceeded() {
        Tracker.trackEvent("upgrade_peanuts", "upgrade_success_peanuts", "", null)
        val dialogInfo = PayStatusDialogInfo.Builder().apply {
            setBackgroundColor(getButtonColor())
            setCloseIcon(R.drawable.ic_pay_result_close_white)
            setIcon(R.drawable.ic_peanuts_upgrade_success)
            setTitle(getString(R.string.peanuts_upgrade_dialog_success_title))
            setTitleColor(Color.parseColor("#FFFFFF"))
            setDescription(getString(R.string.peanuts_upgrade_dialog_success_desc))
            setDescriptionColor(Color.parseColor("#FFFFFF"))
            setButtonColor(Color.parseColor("#FFFFFF"))
            setButtonText(getString(R.string.back))
            setButtonBackgroundColor(getButtonColor())
        }.build()
        val fragmentManager = childFragmentManager
        val dialog = CommonPayResultDialog(null)
        val bundle = Bundle()
        bundle.putString("key_type", "type_success")
        bundle.putParcelable("key_info", dialogInfo)
        dialog.arguments = bundle
        CommonPayResultDialog.setOnCloseListener(dialog) {
            finishActivity()
        }
        // This tag has the same text as the parent's private dialog-name constant.
        fragmentManager.beginTransaction().add(dialog, "CommonPayResultDialog").commitAllowingStateLoss()
    }

    /**
     * For example, recurring and WeChat both checked gives the WeChat app-signing channel. If
     * either box is unchecked, the parent's pay type is returned.
     */
    override fun getPayType(): Int {
        return if (recurringCheck.isChecked && wxPayCheck.isChecked) {
            PayChannel.WXPAY_PAY_WITH_WXAPY_APP_SIGN.payType()
        } else {
            super.getPayType()
        }
    }
}
