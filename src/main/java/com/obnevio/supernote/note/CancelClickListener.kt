/*
 * A stateless dialog listener that dismisses the dialog for any button, so one shared object can
 * serve every dialog.
 */
package com.obnevio.supernote.note

import android.content.DialogInterface

internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface,
        which: Int
    ) {
        dialog.dismiss()
    }
}
