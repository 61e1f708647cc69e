/*
 * Dismisses the dialog on any button press; one shared stateless instance.
 */
package app.scheme

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
