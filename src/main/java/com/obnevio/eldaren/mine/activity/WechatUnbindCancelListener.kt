package com.obnevio.eldaren.mine.activity

import android.content.DialogInterface

/**
 * Cancel button of the unbind confirmation: the binding stays as it is and the dialog closes.
 */
internal class WechatUnbindCancelListener(private val activity: AccountBindingActivity) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }
}
