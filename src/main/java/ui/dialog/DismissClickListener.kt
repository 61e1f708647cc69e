/*
 * Click listener that dismisses its JoinDialog, whichever button was pressed.
 */
package ui.dialog

import android.content.DialogInterface

internal class DismissClickListener(private val owner: JoinDialog) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        owner.dismiss()
    }

}
