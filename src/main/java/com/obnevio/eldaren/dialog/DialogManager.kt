/*
 * Keeps a list of shown dialogs so callers can ask whether any is open. addDialog installs a
 * dismiss listener that removes the dialog from the list again.
 */
package com.obnevio.eldaren.dialog

import app.util.AppUtils
import android.app.Dialog
import android.content.DialogInterface
import java.util.LinkedList

/**
 * 已经打开的对话框
 */
object DialogManager {

    private val dialogs = LinkedList<DialogInterface>()

    @JvmStatic
    fun hasOpenDialogs(): Boolean {
        return dialogs.isNotEmpty()
    }

    @JvmStatic
    fun removeDialog(di: DialogInterface) {
        AppUtils.logError("dialogmanager removeDialog", null)
        // Removes only the first matching entry; a dialog not in the list leaves it unchanged.
        dialogs.remove(di)
    }

    @JvmStatic
    fun addDialog(dialog: Dialog) {
        AppUtils.logError("dialogmanager add dialog", null)
        // Replaces any dismiss listener already set on the dialog.
        dialog.setOnDismissListener(DismissListener)
        // Adding the same dialog twice keeps one entry after a single dismiss.
        dialogs.add(dialog)
    }

    private object DismissListener : DialogInterface.OnDismissListener {
        override fun onDismiss(di: DialogInterface) {
            removeDialog(di)
        }
    }
}
