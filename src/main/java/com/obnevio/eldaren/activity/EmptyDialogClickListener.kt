/*
 * A shared dialog button listener whose handler ignores every click.
 */
package com.obnevio.eldaren.activity

import android.content.DialogInterface

object EmptyDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
