/*
 * On every emission, whatever its value, hides collect counts in the tag adapter and starts the
 * secondary and tertiary loads on the view model.
 */
package com.obnevio.eldaren.dialog

import androidx.lifecycle.Observer
import com.obnevio.eldaren.dialog.EditTagDialogLauncher.EditTagDialog

internal class TagRefreshObserver(private val dialog: EditTagDialog) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        dialog.treeAdapter.setCollectNumVisible(false)
        dialog.tagViewModel?.launchLoadSecondary()
        dialog.tagViewModel?.launchLoadTertiary()
    }
}
