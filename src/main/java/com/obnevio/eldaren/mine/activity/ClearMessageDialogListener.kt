/*
 * Dialog button handler for AccountBindingActivity that clears its msDialogMessage, hides the
 * network loading indicator and dismisses the dialog, whichever button was pressed.
 */
package com.obnevio.eldaren.mine.activity

import android.content.DialogInterface
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil

internal class ClearMessageDialogListener(private val activity: AccountBindingActivity) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.msDialogMessage = null
        EldarenNetLoadingUtil.hide(activity)
        dialog.dismiss()
    }
}
