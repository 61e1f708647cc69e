/*
 * Dismisses its dialog on press; JoinRequestClickListener uses it for confirmation.
 */
package velvitra

import android.content.DialogInterface

object DismissDialogListener5 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
