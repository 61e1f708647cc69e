package com.obnevio.eldaren.activity

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.obnevio.eldaren.R
import com.obnevio.eldaren.dialog.KTAlertDialogBuilder
import com.obnevio.eldaren.viewmodel.OrderHistoryViewModel

/**
 * Asks before cancelling the membership's auto-renew agreement; confirming unsigns it through the
 * screen's OrderHistoryViewModel, which then posts the new VIP status. offerCode is the offer the
 * membership was bought under.
 */
class CancelsVipDialog(private val activity: FragmentActivity, val offerCode: String) {

    fun show() {
        KTAlertDialogBuilder(activity)
            .setTitle(R.string.cancel_vip_dialog_title)
            .setMessage(R.string.cancel_vip_dialog_message)
            .setPositiveButton(R.string.confirm) { dialog, _ ->
                ViewModelProvider(activity).get(OrderHistoryViewModel::class.java).unsignAgreement()
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .create()
            .show()
    }
}
