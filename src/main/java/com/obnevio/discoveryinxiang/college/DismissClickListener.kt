/*
 * A dialog button handler that only dismisses the dialog, shared as one stateless instance.
 */
package com.obnevio.discoveryinxiang.college

import android.content.DialogInterface

object DismissClickListener:DialogInterface.OnClickListener{

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
