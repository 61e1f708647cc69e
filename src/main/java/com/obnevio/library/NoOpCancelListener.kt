/*
 * Dialog cancel listener whose handler does nothing when the dialog is cancelled.
 */
package com.obnevio.library

import android.content.DialogInterface

internal object NoOpCancelListener : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface) {
    }

}
