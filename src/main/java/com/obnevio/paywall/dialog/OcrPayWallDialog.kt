/*
 * Presents a bottom-sheet paywall for OCR usage, configured by a Builder of texts and a mode flag.
 * onViewCreated picks the title and subtitle by payWallFor and then wires three actions. Upgrade
 * opens the tier carousel through openUpgradeCarousel, buy starts an offer payment through
 * AiPayWallController, and cancel closes the sheet. trackEvent logs each step under the ocr
 * category along with walnutText.
 */
package com.obnevio.paywall.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.evernote.client.AbstractAccount
import com.evernote.client.tracker.Tracker
import com.evernote.ui.TierCarouselActivity
import com.evernote.util.ServiceLocator
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.eldaren.R

import tiers.ServiceLevel

class OcrPayWallDialog(val builder: Builder) : BottomSheetDialogFragment() {

    companion object {
        @JvmStatic
        fun openUpgradeCarousel(dialog: OcrPayWallDialog) {
            // The carousel is started from whichever activity ServiceLocator reports as current.
            // If there is none, no intent is sent and this method does not dismiss the dialog.
            val globalVisibility = ServiceLocator.visibility()
            val activity = globalVisibility.currentActivity
            val account: AbstractAccount = ServiceLocator.accountManager().account
            val serviceLevel = ServiceLevel.PRO
            activity?.let {
                // The message falls back: with primaryMessage empty and fallbackMessage set,
                // fallbackMessage is sent, while any non-empty primaryMessage wins.
                // ServiceLevel.PRO and the true flag are fixed.
                val intent = TierCarouselActivity.createCarouselIntent(
                    account,
                    it,
                    true,
                    serviceLevel,
                    if (dialog.builder.primaryMessage.isEmpty()) dialog.builder.fallbackMessage else dialog.builder.primaryMessage
                )
                it.startActivity(intent)
                dialog.dismissAllowingStateLoss()
            }
        }
    }

    fun trackEvent(action: String) {
        // builder.walnutText is passed as the third argument of every event, so all events from
        // one dialog carry the same value.
        Tracker.trackEvent(
            "ocr",
            action,
            builder.walnutText,
            null
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The bottom sheet container is looked up once the dialog is shown, and its background is
        // cleared so only the inflated layout's own background is drawn.
        dialog.setOnShowListener(DialogInterface.OnShowListener {
            val sheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
            if (sheet != null) {
                sheet.setBackgroundColor(Color.TRANSPARENT)
            }
        })
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dialog_ocr_paywall, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackEvent("show_ocr_dialog")
        // payWallFor 1 selects the insufficient texts, with count formatted into the title. Any
        // other value, including the Builder default 2, selects the reached texts.
        view.findViewById<TextView>(R.id.tv_pay_wall_title).text =
            if (builder.payWallFor == 1) getString(
                R.string.ocr_dialog_basic_insufficient_title,
                builder.count
            )
            else getString(R.string.ocr_dialog_basic_reached_title)
        view.findViewById<TextView>(R.id.tv_pay_wall_sub_title).text =
            if (builder.payWallFor == 1) getString(
                R.string.ocr_dialog_basic_insufficient_message
            )
            else getString(
                R.string.ocr_dialog_basic_reached_message
            )

        val upgradePes = view.findViewById<TextView>(R.id.tv_upgrade_pro)
        // An empty upgradeText keeps the text set in the layout.
        if (builder.upgradeText.isNotEmpty()) {
            upgradePes.setText(builder.upgradeText)
        }
        upgradePes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openUpgradeCarousel(this@OcrPayWallDialog)
                trackEvent("click_upgrade_ocr_dialog")
                // This explicit dismiss closes the sheet even when openUpgradeCarousel found no
                // current activity and therefore did not dismiss it.
                dismissAllowingStateLoss()
            }
        })

        view.findViewById<TextView>(R.id.tv_buy_walnut).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // walnutText is handed to startOfferPayment and also logged with the accepted
                // event.
                AiPayWallController.startOfferPayment(requireActivity(), builder.walnutText)
                trackEvent("accepted_upsell_walnuts")
                dismissAllowingStateLoss()
            }
        })

        view.findViewById<CardView>(R.id.cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissAllowingStateLoss()
                // Tracking after the dismiss still works because trackEvent reads only builder,
                // not any view.
                trackEvent("click_cancel_ocr_dialog")
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A mutable holder read by the dialog while it builds its views. An empty upgradeText or
     * primaryMessage makes the code fall back to the layout text or to fallbackMessage, and
     * payWallFor defaults to the reached variant.
     */
    class Builder {
        var upgradeText = ""
        var primaryMessage = ""
        var fallbackMessage = ""
        var walnutText = ""
        var payWallFor = 2
        var count = 0
    }
}
