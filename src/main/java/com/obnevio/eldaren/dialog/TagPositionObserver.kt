/*
 * Scrolls the edit tag dialog's label list to each position that LiveData emits; the value must be
 * non-null.
 */
package com.obnevio.eldaren.dialog

import androidx.lifecycle.Observer
import com.obnevio.eldaren.dialog.EditTagDialogLauncher.EditTagDialog

internal class TagPositionObserver(private val dialog: EditTagDialog) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val position = value as Int?
        dialog.scrollLabelToPosition(position!!)
    }
}
