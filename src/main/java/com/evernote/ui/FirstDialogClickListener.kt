/*
 * Dialog button handler that only resets the fragment's selection; it ignores which button was
 * pressed.
 */
package com.evernote.ui

import android.content.DialogInterface

class FirstDialogClickListener(private val host: NoteListDialogHost): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        host.fragment.resetSelection()
    }

}
