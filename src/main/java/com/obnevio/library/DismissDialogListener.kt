/*
 * Shared dialog button handler that only dismisses the dialog, whichever button was pressed.
 */
package com.obnevio.library

import android.content.DialogInterface

internal object DismissDialogListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
