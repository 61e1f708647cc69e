/*
 * Button listener that ignores the click; one shared instance serves every caller.
 */
package com.obnevio.eldaren.activity

import android.content.DialogInterface

internal object NoOpDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // no op
    }
}
