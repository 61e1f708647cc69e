/*
 * For each emitted Int position, logs it, scrolls the edit tag dialog's label list there and then
 * highlights that label.
 */
package com.obnevio.eldaren.dialog

import androidx.lifecycle.Observer
import com.obnevio.eldaren.dialog.EditTagDialogLauncher.EditTagDialog
import app.util.AppUtils.logInfo

internal class SelectedIndexObserver internal constructor(private val dialog: EditTagDialog) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val position = value as Int
        logInfo("initObserve: location position = $position")
        dialog.scrollLabelToPosition(position)
        dialog.highlightLabel(position)
    }
}
