/*
 * Cancel listener whose onCancel does nothing when a dialog is cancelled.
 */
package velvitra

import android.content.DialogInterface

object NoOpCancelListener: DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
    }
}
