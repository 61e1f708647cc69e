/*
 * Answers paywall events for one cloud font shown from a CloudFontClassifyFragment. Closing the
 * wall tracks dismissed_upsell. Upgrading tracks accepted_upsell and dismisses the paywall. The
 * detail and view clicks are only logged. Paying with coins starts the wallet payment activity for
 * the font's product and stores the font on the fragment as materialVip, so the later purchase
 * result can be matched to it.
 */
package com.obnevio.supernote.views

import android.view.View
import androidx.fragment.app.DialogFragment
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.paywall.dialog.PayWallDialogFragment
import com.obnevio.wallet.WalletPaymentActivity
import logging.Logger2

class PayWallListener(
    private val fragment: CloudFontClassifyFragment,
    private val vip: MaterialVip<CloudFont>
) : PayWallDialogFragment.Listener {
    override fun onCloseClick() {
        //弹墨力页面被关闭，埋点
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "CloudFontClassifyFragment_onCloseClick pay wall")
        }
        fragment.mCloudFontViewModel.trackFontEvent(
            "dismissed_upsell",
            "peanuts_font",
            vip.materialCode,
            fragment.requireActivity()
        )
    }

    override fun onKnowVipDetailClick() {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "CloudFontClassifyFragment_ onKnowVipDetailClick ")
        }
    }

    override fun onViewClick(view: View) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "CloudFontClassifyFragment_pay wall onViewClick")
        }
    }

    /**
     * The parameter fragment shadows the property. this.fragment is the font list, and fragment is
     * the paywall being dismissed.
     */
    override fun onUpgradeMaterialVipClick(fragment: DialogFragment) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "CloudFontClassifyFragment_onUpgradeMaterialVipClick")
        }
        this.fragment.mCloudFontViewModel.trackFontEvent(
            "accepted_upsell",
            "peanuts_font",
            vip.materialCode,
            this.fragment.requireActivity()
        )
        fragment.dismiss()
    }

    override fun onUseEverCoinClick() {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "CloudFontClassifyFragment_pay wall onUseEverCoinClick")
        }
        val intent = WalletPaymentActivity.buildIntent(
            fragment.requireActivity(),
            vip.productCode,
            vip.title
        )
        // The activity is launched for a result with request code 100, tied to the font list
        // fragment rather than to the paywall.
        fragment.startActivityForResult(
            intent,
            100
        )
        fragment.materialVip = vip
        //埋点 单次购买
        fragment.mCloudFontViewModel.trackFontEvent(
            "single_purchase",
            "peanuts_font",
            vip.materialCode,
            fragment.requireActivity()
        )
    }
}
