package com.obnevio.discoveryinxiang.util

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface

/**
 * One shared, indeterminate loading dialog with a message; a second show replaces the first.
 */
object LoadingDialogHelper {

    private var dialog: ProgressDialog? = null

    @JvmStatic
    @JvmOverloads
    fun show(
        activity: Activity,
        messageRes: Int,
        cancelable: Boolean = true,
        cancelOnTouchOutside: Boolean = false,
        listener: DialogInterface.OnCancelListener? = null
    ) {
        dismiss()
        if (activity.isFinishing) {
            return
        }
        dialog = ProgressDialog(activity).apply {
            setMessage(activity.getString(messageRes))
            isIndeterminate = true
            setCancelable(cancelable)
            setCanceledOnTouchOutside(cancelOnTouchOutside)
            setOnCancelListener(listener)
            show()
        }
    }

    @JvmStatic
    fun dismiss() {
        try {
            dialog?.takeIf { it.isShowing }?.dismiss()
        } catch (e: Exception) {
            // The activity may already be gone; the dialog went with it.
        }
        dialog = null
    }
}
