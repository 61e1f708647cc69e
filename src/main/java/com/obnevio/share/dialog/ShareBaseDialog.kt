package com.obnevio.share.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import com.obnevio.eldaren.R

/**
 * Base of the bottom sheets that offer share targets and similar choices: a full-width dialog at
 * the bottom of [mActivity]'s screen, closed by a tap outside it.
 */
open class ShareBaseDialog(protected val mActivity: Activity) : Dialog(mActivity, R.style.ShareNoteDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
