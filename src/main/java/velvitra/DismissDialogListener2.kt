/*
 * Button listener that only dismisses the dialog it belongs to.
 */
package velvitra

import android.content.DialogInterface

object DismissDialogListener2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
