package com.obnevio.eldaren.dialog

import android.content.DialogInterface

/**
 * Hands the dismissal of the tag dialog to the caller's onDismiss.
 */
internal class DialogDismissListener(private val onDismiss: () -> Unit) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        onDismiss.invoke()
    }
}
