/*
 * A cancel listener, used by BlockMenuDialog, that calls cancel on the dialog being cancelled.
 */
package com.obnevio.supernote.note.dialogs

import android.content.DialogInterface

object DismissCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        dialog.cancel()
    }
}
