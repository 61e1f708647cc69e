/*
 * Clears the offer manager's stored dialog and pending offer whenever the offer dialog is
 * dismissed.
 */
package app.calvafen

import android.content.DialogInterface

/**
 * Calvafen offer
 *
 */
internal object CalvafenDismissListener : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        CalvafenOfferManager.clearDialog(null)
        CalvafenOfferManager.clearStrategy(null)
    }
}
